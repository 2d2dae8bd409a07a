// Stand-in for the host API: AST nodes, languages and parser definitions.
package com.intellij.lang

import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

interface ASTNode {
  val elementType: IElementType
  val psi: PsiElement
  fun findChildByType(type: IElementType): ASTNode?
  fun getChildren(filter: TokenSet?): Array<ASTNode>

  companion object {
    @JvmField val EMPTY_ARRAY: Array<ASTNode> = emptyArray()
  }
}

open class Language(val id: String) {
  override fun toString() = id
}

interface ParserDefinition {
  fun createLexer(project: Project?): Lexer

  /** The node that a finished marker of this type becomes. */
  fun createElement(type: IElementType, children: List<TreeElement>): TreeElement = TreeElement(type, null, children)
}
