// Stand-in for the host API: tree walking helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType

object PsiTreeUtil {
  /** The nearest earlier sibling that is not whitespace. */
  @JvmStatic
  fun skipWhitespacesAndCommentsBackward(element: PsiElement?): PsiElement? =
    generateSequence(element?.prevSibling) { it.prevSibling }.firstOrNull { it.node.elementType != TokenType.WHITE_SPACE }
}
