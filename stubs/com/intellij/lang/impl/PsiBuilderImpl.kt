// Stand-in for the host API: builds a tree over a text's tokens as a parser marks its parts.
package com.intellij.lang.impl

import com.intellij.lang.ParserDefinition
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType

class PsiBuilderImpl(project: Project?, containingFile: Any?, private val parserDefinition: ParserDefinition, lexer: Lexer,
                     charTable: Any?, text: CharSequence, originalTree: Any?, parentLightTree: Any?) {
  private val tokens = lexer.tokenize(text)
  private var position = 0
  /** The nodes made so far at the levels that are still open, in text order. */
  private val produced = ArrayList<TreeElement>()

  private fun isWhiteSpace(node: TreeElement) = node.elementType == TokenType.WHITE_SPACE

  private fun skipWhiteSpace() {
    while (position < tokens.size && tokens[position].first == TokenType.WHITE_SPACE) advance()
  }

  private fun advance() {
    val (type, text) = tokens[position++]
    produced += TreeElement(type, text, emptyList())
  }

  val tokenType: IElementType?
    get() = skipWhiteSpace().let { tokens.getOrNull(position)?.first }

  val tokenText: String?
    get() = skipWhiteSpace().let { tokens.getOrNull(position)?.second }

  fun advanceLexer() {
    skipWhiteSpace()
    if (position < tokens.size) advance()
  }

  fun mark(): Marker = skipWhiteSpace().let { Marker(produced.size) }

  inner class Marker(private val start: Int) {
    /** Wraps what was made since the mark, less trailing whitespace, into one node of the type. */
    fun done(type: IElementType) {
      var end = produced.size
      while (end > start && isWhiteSpace(produced[end - 1])) end--
      val part = produced.subList(start, end)
      val node = parserDefinition.createElement(type, part.toList())
      part.clear()
      produced.add(start, node)
    }
  }

  /** The nodes the parse made at the top level, whitespace included. */
  fun getTreeBuilt(): List<TreeElement> {
    while (position < tokens.size) advance()
    return produced.toList()
  }
}
