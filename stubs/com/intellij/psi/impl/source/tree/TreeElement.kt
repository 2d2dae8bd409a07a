// Stand-in for the host API: one tree node that serves as both PSI element and AST node.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * The platform's TreeElement is an AST node that is not itself a PsiElement; this stub is both, so
 * node and psi return the same object.
 */
open class TreeElement(override val elementType: IElementType, private val leafText: String?, children: List<TreeElement>) : PsiElement, ASTNode {
  val children: List<TreeElement> = children.onEach { it.parent = this }
  final override var parent: TreeElement? = null
    private set

  override val node: ASTNode get() = this
  override val psi: PsiElement get() = this
  override val text: String get() = leafText ?: children.joinToString("") { it.text }
  override val firstChild: PsiElement? get() = children.firstOrNull()
  override val nextSibling: PsiElement? get() = sibling(1)
  override val prevSibling: PsiElement? get() = sibling(-1)
  override val textOffset: Int get() = parent?.let { p -> p.textOffset + p.children.takeWhile { it !== this }.sumOf { it.text.length } } ?: 0

  private fun sibling(step: Int) = parent?.children?.let { it.getOrNull(it.indexOf(this) + step) }

  override fun findChildByType(type: IElementType): ASTNode? = children.firstOrNull { it.elementType == type }
  override fun getChildren(filter: TokenSet?): Array<ASTNode> = children.filter { filter == null || filter.contains(it.elementType) }.toTypedArray()

  override fun toString() = "$elementType($text)"
}
