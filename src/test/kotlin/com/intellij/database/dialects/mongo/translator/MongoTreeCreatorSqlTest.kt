/*
 * Tests MongoTreeCreatorSql, which converts an SQL PSI query into the Mongo translator tree. The
 * tree helper builds the tree and casts its query to MongoSelect. selectFromUsers builds SELECT …
 * FROM users u with an optional WHERE clause. One test walks the tree of exampleQuery clause by
 * clause. Others check translation errors by message and offset, keyword handling under a Turkish
 * default locale, a bare star target, and named arguments.
 */
package com.intellij.database.dialects.mongo.translator

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.MongoTableReference
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoArgumentList
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoFunction
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoNamedArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.MongoHardBetweenExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.MongoHardOperatorExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.MongoLiteral
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelect
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelectTargetWithAlias
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoAliasedFromExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoJoin
import com.intellij.database.dialects.mongo.translator.tree_creator.MongoTreeCreatorSql
import com.intellij.database.psi.DbNamespace
import com.intellij.database.psi.DbTable
import com.intellij.database.types.DasTypeCategory
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl
import com.intellij.sql.psi.*
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_ARGUMENT_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE
import com.intellij.sql.psi.impl.SqlNamedParameterValueExpression
import example.aliased
import example.columnRef
import example.count
import example.exampleQuery
import example.number
import example.tableRef
import example.SHOP
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.util.Locale

class MongoTreeCreatorSqlTest {
  /**
   * The cast fails the test if the root query is not a select.
   */
  private fun tree(query: SqlElement) = MongoTreeCreatorSql().createTree(query).query as MongoSelect
  private val users = aliased(tableRef(SHOP, "users"), "u")
  /**
   * The WHERE clause is added only when given: listOfNotNull yields zero or one clause, and the
   * spread passes it to the constructor.
   */
  private fun selectFromUsers(vararg targets: Any, where: SqlElement? = null) =
    SqlQueryExpression(SqlSelectClause("SELECT", *targets), SqlFromClause("FROM", users), *listOfNotNull(where?.let { SqlWhereClause("WHERE", it) }).toTypedArray())
  private fun id(name: String) = MongoIdentifier(name)

  @Test
  fun queryBecomesMongoTree() {
    val select = tree(exampleQuery())
    assertEquals("DISTINCT", select.selectTargetList.option)
    // Destructuring expects exactly the two targets of exampleQuery: the aliased column and the
    // COUNT call.
    val (aliasedName, countCall) = select.selectTargetList.selectTargets
    // The alias n wraps the column reference, and each column reference keeps the table alias u as
    // its qualifier.
    assertEquals(MongoSelectTargetWithAlias(MongoColumnReference(id("u"), id("name")), id("n")), aliasedName)
    // The star inside COUNT(*) does not become an argument, so the argument list is empty.
    assertEquals(MongoFunction("COUNT(*)", true, false, id("COUNT"), MongoArgumentList(emptyList())), countCall)
    // FROM holds a single join whose second from-expression is orders aliased o, with the schema
    // shop kept as the first identifier.
    val join = select.from!!.fromExprs.single() as MongoJoin
    assertEquals("LEFT JOIN", join.opToken)
    assertEquals(MongoAliasedFromExpr(MongoTableReference(id("shop"), id("orders"), null), id("o")), join.fromExprs[1])
    // The ON condition becomes a generic operator expression with its two column operands in
    // source order.
    assertEquals(MongoHardOperatorExpr("=", listOf(MongoColumnReference(id("u"), id("id")), MongoColumnReference(id("o"), id("user_id")))), join.condition!!.expr)
    // WHERE is an AND whose two operands are the BETWEEN and the IS NOT NULL test; the literal 30
    // is the upper bound of the BETWEEN.
    val (between, isNotNull) = (select.where!!.expr as MongoHardOperatorExpr).also { assertEquals("AND", it.opToken) }.operands
    assertEquals(MongoLiteral("30", DasTypeCategory.NUMBER), (between as MongoHardBetweenExpr).to)
    // IS NOT NULL becomes the operator "IS NOT" applied to the column and a NULL literal of
    // UNKNOWN category.
    assertEquals(MongoHardOperatorExpr("IS NOT", listOf(MongoColumnReference(id("u"), id("city")), MongoLiteral("NULL", DasTypeCategory.UNKNOWN))), isNotNull)
    assertEquals(listOf(MongoColumnReference(id("u"), id("name"))), select.groupBy!!.exprs)
    // HAVING compares a function node equal to the COUNT call from the SELECT list with the number
    // 1.
    assertEquals(MongoHardOperatorExpr(">", listOf(countCall as MongoFunction, MongoLiteral("1", DasTypeCategory.NUMBER))), select.having!!.expr)
    // ORDER BY n refers to the select alias, so the reference has no qualifier, and the direction
    // is kept as text.
    assertEquals(listOf(MongoColumnReference(null, id("n")) to "DESC"), select.orderBy!!.sequence)
    assertEquals(MongoLiteral("10", DasTypeCategory.NUMBER), select.limit!!.literal)
    assertEquals(MongoLiteral("5", DasTypeCategory.NUMBER), select.offset!!.literal)
    // the same aggregate in SELECT and HAVING is collected once
    assertEquals(listOf(countCall), select.aggregationCalls)
  }

  @Test
  fun untranslatableQueriesThrowTheirError() {
    // Checks the message and the offset together, labelled with the query text so a failure shows
    // which query was translated.
    fun assertError(message: String, offset: Int, query: SqlElement) {
      val error = assertThrows(MongoTranslationException::class.java) { MongoTreeCreatorSql().createTree(query) }
      assertEquals(message to offset, error.message to error.offset, query.text)
    }
    // An error element inside SELECT gives a message prefixed with "Syntax error: ", at the offset
    // where that element starts.
    assertError("Syntax error: expression expected", 7, SqlQueryExpression(SqlSelectClause("SELECT", PsiErrorElementImpl("expression expected", ","))))
    val orders = aliased(tableRef(SHOP, "orders"), "o")
    // A join with a USING clause is rejected at the USING clause.
    assertError("USING is not supported", 52, SqlQueryExpression(SqlSelectClause("SELECT", number("1")),
                                                                 SqlFromClause("FROM", SqlJoinExpression(users, "JOIN", orders, SqlUsingClause("USING", "(id)")))))
    // A subquery in FROM without an alias is rejected.
    assertError("Every derived table must have its own alias", 14,
                SqlQueryExpression(SqlSelectClause("SELECT", number("1")), SqlFromClause("FROM", SqlQueryExpression(SqlSelectClause("SELECT", number("2"))))))
    // This table sits in the namespace "other", not in SHOP, so joining it with users mixes
    // databases.
    val other = aliased(tableRef(DbNamespace("other", DbTable("t")), "t"), "t")
    assertError("All tables must belong to the same database", 35,
                SqlQueryExpression(SqlSelectClause("SELECT", number("1")), SqlFromClause("FROM", SqlJoinExpression(users, "JOIN", other))))
    // COUNT inside the argument of SUM counts as a nested aggregate.
    assertError("Nested aggregate call is not allowed", 15,
                selectFromUsers(SqlFunctionCallExpression("SUM", SqlExpressionList(SqlBinaryExpression(number("1"), "+", count())))))
    // An aggregate in WHERE is rejected even though the same call is allowed in SELECT and HAVING.
    assertError("Aggregate call is not allowed in this clause", 41, selectFromUsers(columnRef(users, "name"), where = SqlBinaryExpression(count(), ">", number("1"))))
    // f demands named arguments but gets a positional one. g demands positional arguments but gets
    // the named argument a => 1 after one.
    assertError("Function f requires named arguments", 9, selectFromUsers(SqlFunctionCallExpression("f", SqlExpressionList(number("1")), requireNamedArguments = true)))
    val named = SqlNamedParameterValueExpression(SqlReferenceExpression(SQL_ARGUMENT_REFERENCE, null, "a"), "=>", number("1"))
    assertError("Function g requires positional arguments", 11,
                selectFromUsers(SqlFunctionCallExpression("g", SqlExpressionList(number("1"), named), requirePositionalArguments = true)))
    // A plain number in FROM is neither a table nor a join, so the generic error quotes the
    // element's text.
    assertError("Unexpected query structure at '1'", 14, SqlQueryExpression(SqlSelectClause("SELECT", number("1")), SqlFromClause("FROM", number("1"))))
  }

  @Test
  fun lowercaseKeywordsKeepTheirOperatorsUnderAnyLocale() {
    val default = Locale.getDefault()
    // Under the Turkish locale, uppercasing "i" gives a dotted capital I, so "inner" and "is"
    // would not become INNER and IS unless uppercasing ignores the locale. The finally block
    // restores the default for other tests.
    Locale.setDefault(Locale.forLanguageTag("tr-TR"))
    try {
      val orders = aliased(tableRef(SHOP, "orders"), "o")
      // The keywords "is" and "not" are written in lower case and passed as separate tokens.
      val city = SqlBinaryExpression(columnRef(users, "city"), "is", "not", SqlLiteralExpression("NULL", null))
      val select = tree(SqlQueryExpression(SqlSelectClause("SELECT", number("1")), SqlFromClause("FROM", SqlJoinExpression(users, "inner", "join", orders)),
                                           SqlWhereClause("WHERE", city)))
      // Separate keyword tokens are joined with one space and uppercased.
      assertEquals("INNER JOIN", (select.from!!.fromExprs.single() as MongoJoin).opToken)
      assertEquals("IS NOT", (select.where!!.expr as MongoHardOperatorExpr).opToken)
    }
    finally {
      Locale.setDefault(default)
    }
  }

  @Test
  fun bareStarGivesNoTarget() {
    // A lone * column reference produces no select target at all.
    assertEquals(emptyList<Any>(), tree(selectFromUsers(SqlReferenceExpression(SqlCompositeElementTypes.SQL_COLUMN_REFERENCE, null, "*"))).selectTargetList.selectTargets)
  }

  @Test
  fun namedArgumentsTakeTheirName() {
    // Both the assignment a = 1 and the named parameter b => age become named arguments that take
    // their name from the left side, in source order.
    val byColumn = SqlSetAssignment(SqlReferenceExpression(SQL_COLUMN_SHORT_REFERENCE, null, "a"), "=", number("1"))
    val byName = SqlNamedParameterValueExpression(SqlReferenceExpression(SQL_ARGUMENT_REFERENCE, null, "b"), "=>", columnRef(users, "age"))
    val call = tree(selectFromUsers(SqlFunctionCallExpression("f", SqlExpressionList(byColumn, byName)))).selectTargetList.selectTargets.single()
    assertEquals(MongoArgumentList(listOf(MongoNamedArgument(id("a"), MongoLiteral("1", DasTypeCategory.NUMBER)),
                                          MongoNamedArgument(id("b"), MongoColumnReference(id("u"), id("age"))))),
                 (call as MongoFunction).argumentList)
  }
}
