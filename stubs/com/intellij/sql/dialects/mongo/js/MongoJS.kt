// Stand-in for the host API: MongoJS language support, a small lexer and recursive-descent parser for
// object literals, arrays, numbers, quoted strings, true/false/null, prefix minus and argument lists.
package com.intellij.sql.dialects.mongo.js

import com.intellij.lang.ParserDefinition
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCodeFragment
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.mongo.js.psi.MongoJSLiteralExpression

object JSElementTypes {
  @JvmField val ARGUMENT_LIST = IElementType("ARGUMENT_LIST")
  @JvmField val OBJECT_LITERAL_EXPRESSION = IElementType("OBJECT_LITERAL_EXPRESSION")
  @JvmField val ARRAY_LITERAL_EXPRESSION = IElementType("ARRAY_LITERAL_EXPRESSION")
  @JvmField val PROPERTY = IElementType("PROPERTY")
  @JvmField val LITERAL_EXPRESSION = IElementType("LITERAL_EXPRESSION")
  @JvmField val PREFIX_EXPRESSION = IElementType("PREFIX_EXPRESSION")
  @JvmField val STRING_LITERAL = IElementType("STRING_LITERAL")
  @JvmField val NUMERIC_LITERAL = IElementType("NUMERIC_LITERAL")
  @JvmField val IDENTIFIER = IElementType("IDENTIFIER")
  @JvmField val COMMA = IElementType("COMMA")
  @JvmField val COLON = IElementType("COLON")
  @JvmField val MINUS = IElementType("MINUS")
  @JvmField val LBRACE = IElementType("LBRACE")
  @JvmField val RBRACE = IElementType("RBRACE")
  @JvmField val LBRACKET = IElementType("LBRACKET")
  @JvmField val RBRACKET = IElementType("RBRACKET")
  @JvmField val LPAR = IElementType("LPAR")
  @JvmField val RPAR = IElementType("RPAR")
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER")
}

class MongoJSParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?): Lexer = MongoJSLexer()

  override fun createElement(type: IElementType, children: List<TreeElement>): TreeElement =
    if (type == JSElementTypes.LITERAL_EXPRESSION) MongoJSLiteralExpression(children) else super.createElement(type, children)
}

class MongoJSLexer : Lexer {
  private val punctuation = with(JSElementTypes) {
    mapOf(',' to COMMA, ':' to COLON, '-' to MINUS, '{' to LBRACE, '}' to RBRACE, '[' to LBRACKET, ']' to RBRACKET, '(' to LPAR, ')' to RPAR)
  }
  /**
   * Unlike a JavaScript lexer, this one knows no comments, no operators but minus, and no
   * hexadecimal or leading-dot numbers: 0x1F comes out as the number 0 then the identifier x1F,
   * and .5 as a BAD_CHARACTER dot then the number 5.
   */
  private val token = Regex("""(\s+)|([A-Za-z_$][\w$]*)|(\d+(?:\.\d+)?(?:[eE][+-]?\d+)?)|("(?:[^"\\]|\\.)*"?|'(?:[^'\\]|\\.)*'?)|(.)""", RegexOption.DOT_MATCHES_ALL)

  override fun tokenize(text: CharSequence): List<Pair<IElementType, String>> = token.findAll(text).map { match ->
    val value = match.value
    val type = when {
      match.groups[1] != null -> TokenType.WHITE_SPACE
      match.groups[2] != null -> JSElementTypes.IDENTIFIER
      match.groups[3] != null -> JSElementTypes.NUMERIC_LITERAL
      match.groups[4] != null -> JSElementTypes.STRING_LITERAL
      else -> punctuation[value[0]] ?: JSElementTypes.BAD_CHARACTER
    }
    type to value
  }.toList()
}

/**
 * No error elements are ever made here. Missing closers, stray tokens and BAD_CHARACTER tokens
 * stay plain leaves, whereas a platform parser marks syntax errors with PsiErrorElement nodes.
 */
class MongoJSParser(private val builder: PsiBuilderImpl) {
  /** Parses the whole text as the root type: an argument list, or else one expression. */
  fun parseJS(rootType: IElementType) {
    if (rootType == JSElementTypes.ARGUMENT_LIST) parseArgumentList() else parseExpression()
  }

  private fun at(type: IElementType) = builder.tokenType == type

  private fun parseArgumentList() {
    val marker = builder.mark()
    val parenthesized = at(JSElementTypes.LPAR)
    if (parenthesized) builder.advanceLexer()
    parseSeparated(if (parenthesized) JSElementTypes.RPAR else null)
    if (parenthesized && at(JSElementTypes.RPAR)) builder.advanceLexer()
    marker.done(JSElementTypes.ARGUMENT_LIST)
  }

  /** Comma-separated expressions up to the closing token, or to the end when there is none. */
  private fun parseSeparated(closing: IElementType?) {
    while (builder.tokenType != null && builder.tokenType != closing) {
      if (!at(JSElementTypes.COMMA)) parseExpression()
      if (at(JSElementTypes.COMMA)) builder.advanceLexer() else break
    }
  }

  private fun parseExpression() {
    val marker = builder.mark()
    when (builder.tokenType) {
      JSElementTypes.MINUS -> { builder.advanceLexer(); parseExpression(); marker.done(JSElementTypes.PREFIX_EXPRESSION) }
      JSElementTypes.LBRACE -> { parseObjectBody(); marker.done(JSElementTypes.OBJECT_LITERAL_EXPRESSION) }
      JSElementTypes.LBRACKET -> {
        builder.advanceLexer()
        parseSeparated(JSElementTypes.RBRACKET)
        if (at(JSElementTypes.RBRACKET)) builder.advanceLexer()
        marker.done(JSElementTypes.ARRAY_LITERAL_EXPRESSION)
      }
      JSElementTypes.STRING_LITERAL, JSElementTypes.NUMERIC_LITERAL -> { builder.advanceLexer(); marker.done(JSElementTypes.LITERAL_EXPRESSION) }
      // Unlike a JavaScript parser, this builds no call or reference expression: any other
      // identifier is left a bare leaf. So in ObjectId("a") the parenthesis ends every enclosing
      // list and object, and the remaining tokens stay top-level leaves.
      JSElementTypes.IDENTIFIER -> {
        val literal = builder.tokenText in setOf("true", "false", "null")
        builder.advanceLexer()
        if (literal) marker.done(JSElementTypes.LITERAL_EXPRESSION)
      }
      else -> builder.advanceLexer()
    }
  }

  private fun parseObjectBody() {
    builder.advanceLexer()
    while (builder.tokenType != null && !at(JSElementTypes.RBRACE)) {
      val property = builder.mark()
      if (at(JSElementTypes.STRING_LITERAL)) parseExpression() else if (!at(JSElementTypes.COMMA)) builder.advanceLexer()
      if (at(JSElementTypes.COLON)) {
        builder.advanceLexer()
        if (!at(JSElementTypes.COMMA) && !at(JSElementTypes.RBRACE)) parseExpression()
      }
      property.done(JSElementTypes.PROPERTY)
      if (at(JSElementTypes.COMMA)) builder.advanceLexer() else break
    }
    if (at(JSElementTypes.RBRACE)) builder.advanceLexer()
  }
}

/** A MongoJS text parsed as the given root type; its node's children are the parsed root and any whitespace around it. */
class MongoJSCodeFragment private constructor(children: List<TreeElement>) : TreeElement(FILE, null, children), PsiCodeFragment {
  companion object {
    private val FILE = IElementType("MONGO_JS_FILE")

    @JvmStatic
    fun create(rootType: IElementType, project: Project?, name: String, text: CharSequence, isPhysical: Boolean): MongoJSCodeFragment {
      val definition = MongoJSParserDefinition()
      val builder = PsiBuilderImpl(project, null, definition, definition.createLexer(project), null, text, null, null)
      MongoJSParser(builder).parseJS(rootType)
      return MongoJSCodeFragment(builder.getTreeBuilt())
    }
  }
}

object MongoJSStringUtil {
  private val escapes = mapOf('n' to "\n", 't' to "\t", 'r' to "\r", 'b' to "\b", 'f' to "\u000c", '0' to "\u0000")

  /** Replaces backslash escapes with the characters they stand for. */
  @JvmStatic
  fun unescapeSimpleStringChars(text: String): String = Regex("""\\(u[0-9a-fA-F]{4}|.)""").replace(text) {
    val escaped = it.groupValues[1]
    if (escaped.length == 5) escaped.substring(1).toInt(16).toChar().toString() else escapes[escaped[0]] ?: escaped
  }
}
