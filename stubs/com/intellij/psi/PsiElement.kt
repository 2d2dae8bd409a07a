// Stand-in for the host API: PSI elements, files, error elements and the whitespace token type.
package com.intellij.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

interface PsiElement {
  val node: ASTNode
  val text: String
  val parent: PsiElement?
  val firstChild: PsiElement?
  val nextSibling: PsiElement?
  val prevSibling: PsiElement?
  /** Where the element starts in the text of its whole tree. */
  val textOffset: Int
}

interface PsiErrorElement : PsiElement {
  val errorDescription: String
}

interface PsiFile : PsiElement

interface PsiCodeFragment : PsiFile

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE")
}
