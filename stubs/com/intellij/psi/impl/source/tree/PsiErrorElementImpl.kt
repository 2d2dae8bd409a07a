// Stand-in for the host API: where the parser met a syntax error.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.PsiErrorElement
import com.intellij.psi.tree.IElementType

class PsiErrorElementImpl(override val errorDescription: String, text: String) : TreeElement(ERROR_ELEMENT, text, emptyList()), PsiErrorElement {
  private companion object {
    val ERROR_ELEMENT = IElementType("ERROR_ELEMENT")
  }
}
