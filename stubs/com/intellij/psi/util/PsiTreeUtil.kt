// Stand-in for the host API: tree walking helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

val PsiElement?.elementType: IElementType? get() = this?.node?.elementType

/**
 * Backward skipping passes whitespace only; the platform also skips comments.
 */
object PsiTreeUtil {
  /** The nearest earlier sibling that is not whitespace. */
  @JvmStatic
  fun skipWhitespacesAndCommentsBackward(element: PsiElement?): PsiElement? =
    generateSequence(element?.prevSibling) { it.prevSibling }.firstOrNull { it.node.elementType != TokenType.WHITE_SPACE }

  private fun children(element: PsiElement?) = generateSequence(element?.firstChild) { it.nextSibling }

  /** The first descendant of the class, depth first. */
  @JvmStatic
  fun <T : PsiElement> findChildOfType(element: PsiElement?, aClass: Class<T>): T? =
    children(element).firstNotNullOfOrNull { if (aClass.isInstance(it)) aClass.cast(it) else findChildOfType(it, aClass) }

  @JvmStatic
  fun <T : PsiElement> getChildOfType(element: PsiElement?, aClass: Class<T>): T? = children(element).firstOrNull(aClass::isInstance)?.let(aClass::cast)
}
