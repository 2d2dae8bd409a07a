// Stand-in for the host API: a lexer, which here cuts a whole text into tokens at once.
package com.intellij.lexer

import com.intellij.psi.tree.IElementType

interface Lexer {
  fun tokenize(text: CharSequence): List<Pair<IElementType, String>>
}
