// Stand-in for the host API: the SQL PSI. The host's parser is not rebuilt: these are plain PSI
// classes that the host's part assembles by hand, with the references resolved as the host would.
// Strings among a composite's parts become tokens; most composites put a space between their parts.
package com.intellij.sql.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.impl.SqlResolveResultImpl
import com.intellij.database.types.DasType

interface SqlElement : PsiElement {
  fun accept(visitor: SqlVisitor) = visitor.visitSqlElement(this)

  /** Visits the SQL children in order; whitespace is not an SQL element. */
  fun acceptChildren(visitor: SqlVisitor) = generateSequence(firstChild) { it.nextSibling }.filterIsInstance<SqlElement>().forEach { it.accept(visitor) }
}

object SqlCompositeElementTypes {
  @JvmField val SQL_TABLE_REFERENCE = IElementType("SQL_TABLE_REFERENCE")
  @JvmField val SQL_COLUMN_REFERENCE = IElementType("SQL_COLUMN_REFERENCE")
  @JvmField val SQL_COLUMN_SHORT_REFERENCE = IElementType("SQL_COLUMN_SHORT_REFERENCE")
  @JvmField val SQL_ANY_CALLABLE_REFERENCE = IElementType("SQL_ANY_CALLABLE_REFERENCE")
  @JvmField val SQL_ARGUMENT_REFERENCE = IElementType("SQL_ARGUMENT_REFERENCE")
  @JvmField val SQL_ELEMENT = IElementType("SQL_ELEMENT")
  @JvmField val SQL_TOKEN = IElementType("SQL_TOKEN")
}

/**
 * Every token built here, whether keyword, punctuation or name, gets the one element type
 * SQL_TOKEN, so tokens can be told apart only by their class or text, not by element type.
 */
open class SqlToken(text: String) : TreeElement(SqlCompositeElementTypes.SQL_TOKEN, text, emptyList()), SqlElement

class SqlIdentifier(text: String) : SqlToken(text) {
  val name: String get() = text.trim('"', '`')
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlIdentifier(this)
}

class SqlSelectOption(text: String) : SqlToken(text) {
  val optionName: String get() = text.uppercase()
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlSelectOption(this)
}

/** The items between the brackets, separated by commas. */
fun listed(open: String, items: Array<out SqlElement>, close: String): Array<Any> =
  (listOf(open) + items.flatMapIndexed { i, item -> if (i > 0) listOf(",", item) else listOf(item) } + close).toTypedArray()

abstract class SqlCompositeElement(type: IElementType, parts: Array<out Any>, spaced: Boolean = true) :
  TreeElement(type, null, parts.map { it as? TreeElement ?: SqlToken(it.toString()) }
    .flatMapIndexed { i, node -> if (spaced && i > 0) listOf(TreeElement(TokenType.WHITE_SPACE, " ", emptyList()), node) else listOf(node) }), SqlElement

/** A possibly qualified name; what it and its qualifier resolve to is given as the host resolved them. */
class SqlReferenceExpression(type: IElementType, qualifier: SqlReferenceExpression?, name: String,
                             private val resolved: PsiElement? = null, private val resolvedQualifier: PsiElement? = null) :
  SqlCompositeElement(type, listOfNotNull(qualifier, qualifier?.let { "." }, SqlIdentifier(name)).toTypedArray(), false) {
  val identifier: SqlIdentifier get() = children.last() as SqlIdentifier
  val name: String get() = identifier.name
  fun resolve(): PsiElement? = resolved
  fun resolveSingle(): SqlResolveResultImpl = SqlResolveResultImpl(resolved, resolvedQualifier)
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlReferenceExpression(this)
}

open class SqlLiteralExpression(parts: Array<out Any>, val dasType: DasType?, spaced: Boolean = true) : SqlCompositeElement(SqlCompositeElementTypes.SQL_ELEMENT, parts, spaced) {
  constructor(text: String, dasType: DasType?) : this(arrayOf(text), dasType)
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlLiteralExpression(this)
}

class SqlExpressionList(vararg expressions: SqlElement) :
  SqlCompositeElement(SqlCompositeElementTypes.SQL_ELEMENT, listed("(", expressions, ")"), false) {
  val expressionList: List<SqlElement> get() = children.filter { it !is SqlToken }.map { it as SqlElement }
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlExpressionList(this)
}

/** Whether the function takes named or positional arguments only is what the host's function definitions say. */
class SqlFunctionCallExpression(name: String, val parameterList: SqlExpressionList?,
                                private val requireNamedArguments: Boolean = false, private val requirePositionalArguments: Boolean = false) :
  SqlCompositeElement(SqlCompositeElementTypes.SQL_ELEMENT, listOfNotNull(SqlReferenceExpression(SqlCompositeElementTypes.SQL_ANY_CALLABLE_REFERENCE, null, name), parameterList).toTypedArray(), false) {
  /**
   * The declared type allows null, but this stub never returns null, because its constructor
   * always puts the callee reference first among the children.
   */
  val nameElement: SqlReferenceExpression? get() = children.first() as SqlReferenceExpression
  fun getRequireNamedArguments() = requireNamedArguments
  fun getRequirePositionalArguments() = requirePositionalArguments
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlFunctionCallExpression(this)
}

class SqlAsExpression(vararg parts: Any) : SqlCompositeElement(SqlCompositeElementTypes.SQL_ELEMENT, parts) {
  val name: String get() = children.filterIsInstance<SqlIdentifier>().last().name
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlAsExpression(this)
}

abstract class SqlOperatorExpression(parts: Array<out Any>) : SqlCompositeElement(SqlCompositeElementTypes.SQL_ELEMENT, parts)

open class SqlBinaryExpression(vararg parts: Any) : SqlOperatorExpression(parts) {
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlBinaryExpression(this)
}

class SqlUnaryExpression(vararg parts: Any) : SqlOperatorExpression(parts) {
  override fun accept(visitor: SqlVisitor) = visitor.visitSqlUnaryExpression(this)
}

open class SqlClause(parts: Array<out Any>, private val visit: SqlVisitor.(SqlClause) -> Unit) : SqlCompositeElement(SqlCompositeElementTypes.SQL_ELEMENT, parts) {
  override fun accept(visitor: SqlVisitor) = visitor.visit(this)
}

class SqlBetweenExpression(vararg parts: Any) : SqlClause(parts, { visitSqlBetweenExpression(it as SqlBetweenExpression) })
class SqlSetAssignment(vararg parts: Any) : SqlClause(parts, { visitSqlSetAssignment(it as SqlSetAssignment) })
class SqlQueryExpression(vararg parts: Any) : SqlClause(parts, { visitSqlQueryExpression(it as SqlQueryExpression) })
class SqlSelectClause(vararg parts: Any) : SqlClause(parts, { visitSqlSelectClause(it as SqlSelectClause) })
class SqlFromClause(vararg parts: Any) : SqlClause(parts, { visitSqlFromClause(it as SqlFromClause) })
class SqlJoinExpression(vararg parts: Any) : SqlClause(parts, { visitSqlJoinExpression(it as SqlJoinExpression) })
class SqlJoinConditionClause(vararg parts: Any) : SqlClause(parts, { visitSqlJoinConditionClause(it as SqlJoinConditionClause) })
class SqlUsingClause(vararg parts: Any) : SqlClause(parts, { visitSqlUsingClause(it as SqlUsingClause) })
class SqlWhereClause(vararg parts: Any) : SqlClause(parts, { visitSqlWhereClause(it as SqlWhereClause) })
class SqlGroupByClause(vararg parts: Any) : SqlClause(parts, { visitSqlGroupByClause(it as SqlGroupByClause) })
class SqlHavingClause(vararg parts: Any) : SqlClause(parts, { visitSqlHavingClause(it as SqlHavingClause) })
class SqlOrderByClause(vararg parts: Any) : SqlClause(parts, { visitSqlOrderByClause(it as SqlOrderByClause) })
class SqlLimitClause(vararg parts: Any) : SqlClause(parts, { visitSqlLimitClause(it as SqlLimitClause) })
class SqlOffsetClause(vararg parts: Any) : SqlClause(parts, { visitSqlOffsetClause(it as SqlOffsetClause) })

open class SqlVisitor {
  open fun visitSqlElement(o: SqlElement) {}
  open fun visitSqlIdentifier(o: SqlIdentifier) = visitSqlElement(o)
  open fun visitSqlSelectOption(o: SqlSelectOption) = visitSqlElement(o)
  open fun visitSqlReferenceExpression(o: SqlReferenceExpression) = visitSqlElement(o)
  open fun visitSqlLiteralExpression(o: SqlLiteralExpression) = visitSqlElement(o)
  open fun visitSqlExpressionList(o: SqlExpressionList) = visitSqlElement(o)
  open fun visitSqlFunctionCallExpression(o: SqlFunctionCallExpression) = visitSqlElement(o)
  open fun visitSqlAsExpression(o: SqlAsExpression) = visitSqlElement(o)
  open fun visitSqlBinaryExpression(o: SqlBinaryExpression) = visitSqlElement(o)
  open fun visitSqlUnaryExpression(o: SqlUnaryExpression) = visitSqlElement(o)
  open fun visitSqlBetweenExpression(o: SqlBetweenExpression) = visitSqlElement(o)
  open fun visitSqlSetAssignment(o: SqlSetAssignment) = visitSqlElement(o)
  open fun visitSqlQueryExpression(o: SqlQueryExpression) = visitSqlElement(o)
  open fun visitSqlSelectClause(o: SqlSelectClause) = visitSqlElement(o)
  open fun visitSqlFromClause(o: SqlFromClause) = visitSqlElement(o)
  open fun visitSqlJoinExpression(o: SqlJoinExpression) = visitSqlElement(o)
  open fun visitSqlJoinConditionClause(o: SqlJoinConditionClause) = visitSqlElement(o)
  open fun visitSqlUsingClause(o: SqlUsingClause) = visitSqlElement(o)
  open fun visitSqlWhereClause(o: SqlWhereClause) = visitSqlElement(o)
  open fun visitSqlGroupByClause(o: SqlGroupByClause) = visitSqlElement(o)
  open fun visitSqlHavingClause(o: SqlHavingClause) = visitSqlElement(o)
  open fun visitSqlOrderByClause(o: SqlOrderByClause) = visitSqlElement(o)
  open fun visitSqlLimitClause(o: SqlLimitClause) = visitSqlElement(o)
  open fun visitSqlOffsetClause(o: SqlOffsetClause) = visitSqlElement(o)
}
