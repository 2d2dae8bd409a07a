/*
 * Builds a MongoRoot translation tree from an SQL PSI tree. Trees that contain any parse error are
 * rejected before the walk starts. A visitor then keeps a stack of builders. Each composite PSI
 * node pushes its own builder, visits its children so that they attach their results to the stack
 * top, pops and builds that builder, and hands the result to the new top. Keyword and operator
 * tokens are passed straight to the enclosing builder. The visitor also enforces that all tables
 * share one database and collects aggregate calls per query for the select builder; unexpected
 * nesting throws a translation exception.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator

import com.intellij.database.DatabaseBundle
import com.intellij.database.dialects.mongo.translator.MongoToDatabaseScriptTranslator.Companion.createTranslationException
import com.intellij.database.dialects.mongo.translator.MongoToDatabaseScriptTranslator.Companion.createTranslationPSIStructureException
import com.intellij.database.dialects.mongo.translator.MongoToDatabaseScriptTranslator.Companion.createTranslationPSISyntaxException
import com.intellij.database.dialects.mongo.translator.tree.MongoRoot
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoFunction
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.IMongoQuery
import com.intellij.database.dialects.mongo.translator.tree.query.select.IMongoSelectTarget
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelect
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.IMongoBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoAliasedFromExprBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoArgumentListBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoBetweenBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoCollectionBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoColumnReferenceBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoExprBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoFromBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoFunctionBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoGroupByBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoHavingBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoIdentifierBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoJoinBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoJoinConditionBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoLimitBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoLiteralBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoNamedArgumentBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoOffsetBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoOrderBySequenceBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoReferenceBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoRootBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoSelectBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoSelectTargetListBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoSelectTargetWithAliasBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoTableReferenceBuilder
import com.intellij.database.dialects.mongo.translator.tree_creator.builder.MongoWhereBuilder
import com.intellij.database.psi.DbNamespace
import com.intellij.database.psi.DbTable
import com.intellij.database.types.getCategoryOrUnknown
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.sql.psi.SqlAsExpression
import com.intellij.sql.psi.SqlBetweenExpression
import com.intellij.sql.psi.SqlBinaryExpression
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlExpressionList
import com.intellij.sql.psi.SqlFromClause
import com.intellij.sql.psi.SqlFunctionCallExpression
import com.intellij.sql.psi.SqlGroupByClause
import com.intellij.sql.psi.SqlHavingClause
import com.intellij.sql.psi.SqlIdentifier
import com.intellij.sql.psi.SqlJoinConditionClause
import com.intellij.sql.psi.SqlJoinExpression
import com.intellij.sql.psi.SqlLimitClause
import com.intellij.sql.psi.SqlLiteralExpression
import com.intellij.sql.psi.SqlOffsetClause
import com.intellij.sql.psi.SqlOperatorExpression
import com.intellij.sql.psi.SqlOrderByClause
import com.intellij.sql.psi.SqlQueryExpression
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlSelectClause
import com.intellij.sql.psi.SqlSelectOption
import com.intellij.sql.psi.SqlSetAssignment
import com.intellij.sql.psi.SqlToken
import com.intellij.sql.psi.SqlUnaryExpression
import com.intellij.sql.psi.SqlUsingClause
import com.intellij.sql.psi.SqlVisitor
import com.intellij.sql.psi.SqlWhereClause
import com.intellij.sql.psi.impl.SqlCollectionLiteralExpressionImpl
import com.intellij.sql.psi.impl.SqlImplUtil
import com.intellij.sql.psi.impl.SqlNamedParameterValueExpression
import com.intellij.sql.psi.impl.SqlResolveResultImpl
import com.intellij.sql.slicer.isAggregateCall
import com.intellij.util.containers.Stack
import java.util.Locale

class MongoTreeCreatorSql : MongoTreeCreator {
  /**
   * The syntax check runs before the visit so that no builders are created for broken PSI. The
   * result comes from the root builder, which sits at the bottom of the stack for the whole walk.
   */
  override fun createTree(root: SqlElement): MongoRoot {
    handlePsiErrors(root)
    val visitor = Visitor(root)
    root.accept(visitor)
    return visitor.rootBuilder.build()
  }

  /**
   * Per-call traversal state; root is passed to every builder and exception as context for the
   * translation.
   */
  private class Visitor(val root: SqlElement) : SqlVisitor() {
    val rootBuilder = MongoRootBuilder(root, root)
    /**
     * Seeded with rootBuilder so that a top-level query finds a MongoRootBuilder as its parent; no
     * visitor path pops it.
     */
    private val buildersStack = Stack<IMongoBuilder>(rootBuilder)

    /**
     * Set by the first table reference that resolves inside a DbNamespace; null means no database
     * has been seen yet.
     */
    private var mainDbName: String? = null

    /**
     * One map per query expression currently being visited, keyed by the built function's text.
     * Two identical aggregate calls in one query share a key, so the later one replaces the
     * earlier and is passed to the select once.
     */
    private val selectAggregationCalls = Stack<MutableMap<String, IMongoFunction>>()

    /**
     * Pops the top builder and returns it only if it is the one the caller pushed; an empty stack
     * or a different top means children left the stack unbalanced, and a structure exception is
     * thrown. Returning T lets callers chain typed builder calls before build().
     */
    private fun<T : IMongoBuilder> popExpectedBuilderFromStack(o: SqlElement, builder: T): T {
      if (!buildersStack.empty() && buildersStack.pop() == builder) return builder
      throw createTranslationPSIStructureException(o, root)
    }

    /**
     * Gives the update the current stack top without popping it. Callers invoke this after popping
     * their own builder, so the top is the nearest enclosing builder.
     */
    private fun updateParentBuilder(o: SqlElement, update: (builder: IMongoBuilder) -> Unit) {
      if (buildersStack.empty()) throw createTranslationPSIStructureException(o, root)
      update(buildersStack.peek())
    }

    /**
     * Fallback for every element without a dedicated visit method. Tokens are upper-cased with
     * Locale.ROOT so keywords match in any letter case regardless of the default locale. A token
     * that fits no branch, such as a comma or parenthesis, is dropped. Other elements recurse so
     * that dedicated visit methods deeper down are reached.
     */
    override fun visitSqlElement(o: SqlElement) {
      if (o is SqlToken) {
        val text = o.text.uppercase(Locale.ROOT)
        updateParentBuilder(o) { parentBuilder ->
          when {
            // NEW only matters directly inside a function call.
            parentBuilder is MongoFunctionBuilder && text == "NEW" -> {
              parentBuilder.withNew(true)
            }
            // The sort direction goes to the ORDER BY sequence builder that is open at that
            // moment.
            parentBuilder is MongoOrderBySequenceBuilder && (text == "ASC" || text == "DESC") -> {
              parentBuilder.order(text)
            }
            parentBuilder is MongoExprBuilder && text in exprOpTokens -> {
              parentBuilder.opToken(text)
            }
            parentBuilder is MongoJoinBuilder && text in joinOpTokens -> {
              parentBuilder.opToken(text)
            }
          }
        }
      } else {
        o.acceptChildren(this)
      }
    }

    /**
     * Compared against upper-cased token text, so "and" and "AND" both qualify; symbolic operators
     * are unaffected by the case change.
     */
    private val exprOpTokens = hashSetOf(
      // logic operation
      "AND", "OR", "NOT",
      // comparison operation
      "IN", "LIKE", "IS", "==", "=", "<", ">", "!=", "<>", "<=", ">=",
      // arithmetic operation
      "+", "-", "*", "/", "%"
    )

    private val joinOpTokens = hashSetOf(
      "JOIN", "LEFT", "RIGHT", "OUTER", "CROSS", "INNER", "FULL"
    )

    /**
     * Routes a finished FROM-side node (table reference, join, subquery or aliased expression) to
     * the enclosing FROM, JOIN or alias builder. The subquery check must come before the when,
     * because FROM and JOIN builders would otherwise accept an unaliased subquery. Example: in
     * FROM (SELECT a FROM t) with no AS, the parent is a MongoFromBuilder, so the alias error is
     * thrown.
     */
    private fun updateParentBuilderForFromExpr(o: SqlElement, fromExpr: IMongoFromExpr) {
      updateParentBuilder(o) { parentBuilder ->
        // must be checked before the switch on parentBuilder
        if (fromExpr is MongoSelect && parentBuilder !is MongoAliasedFromExprBuilder)
          throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.every.derived.table.must.have.its.own.alias"), o, root)
        when (parentBuilder) {
          is MongoFromBuilder -> parentBuilder.fromExpr(fromExpr)
          is MongoJoinBuilder -> parentBuilder.fromExpr(fromExpr)
          is MongoAliasedFromExprBuilder -> parentBuilder.fromExpr(fromExpr)
          else -> {
            throw createTranslationPSIStructureException(o, root)
          }
        }
      }
    }

    /**
     * The aggregate map is pushed before the children are visited, so aggregates inside a nested
     * subquery land in that subquery's own map and not in the outer one.
     */
    override fun visitSqlQueryExpression(o: SqlQueryExpression) {
      selectAggregationCalls.add(HashMap())
      val builder = MongoSelectBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      // Aggregates must reach the builder before popExpectedBuilderFromStack(...).build() below,
      // since build happens only once.
      if (selectAggregationCalls.peek().isNotEmpty()) {
        builder.aggregationCalls(selectAggregationCalls.peek().values.toList())
      }
      val select = popExpectedBuilderFromStack(o, builder).build()
      // A query directly under the root becomes the main query. Under any other parent it goes
      // through updateParentBuilderForFromExpr, which accepts a select only inside an aliased FROM
      // expression.
      updateParentBuilder(o) { parentBuilder ->
        when (parentBuilder) {
          is MongoRootBuilder -> parentBuilder.query(select as IMongoQuery)
          else -> updateParentBuilderForFromExpr(o, select as IMongoFromExpr)
        }
      }
      // Popped only after the select has been attached, so the map stays paired with its own
      // query.
      selectAggregationCalls.pop()
    }

    /**
     * Select targets are added by the children, either as aliased targets or as bare expressions
     * through updateParentBuilderForExpression. The list may only sit directly in a select.
     */
    override fun visitSqlSelectClause(o: SqlSelectClause) {
      val builder = MongoSelectTargetListBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val selectTargetList = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.selectTargetList(selectTargetList)
      }
    }

    /**
     * A select option is a leaf: it pushes no builder and only passes its name to the enclosing
     * target list.
     */
    override fun visitSqlSelectOption(o: SqlSelectOption) {
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectTargetListBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.option(o.optionName)
      }
    }

    /**
     * Searches upward from the parent for the nearest SELECT or FROM clause and reports whether it
     * is a FROM. Example: in FROM (SELECT a AS b FROM t) AS s, the AS of a AS b meets the inner
     * SelectClause first and gives false, while the AS of ... AS s gives true. With neither clause
     * above, the result is false.
     */
    private fun isTableAliasedExpr(o: SqlAsExpression): Boolean {
      val clause = SqlImplUtil.sqlParents(o.parent).firstOrNull { it is SqlSelectClause || it is SqlFromClause }
      return clause is SqlFromClause
    }

    override fun visitSqlAsExpression(o: SqlAsExpression) {
      if (isTableAliasedExpr(o)) {
        visitLocalSqlAsExpressionForFromExpr(o)
      } else {
        visitLocalSqlAsExpressionForSelectTarget(o)
      }
    }

    /**
     * Children supply the aliased FROM expression through updateParentBuilderForFromExpr and the
     * alias through visitSqlIdentifier; the resulting node is itself a FROM expression for the
     * outer builder.
     */
    private fun visitLocalSqlAsExpressionForFromExpr(o: SqlAsExpression) {
      val builder = MongoAliasedFromExprBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val aliasedFromExpr = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilderForFromExpr(o, aliasedFromExpr)
    }

    /**
     * Children supply the target expression through updateParentBuilderForExpression and the alias
     * name through visitSqlIdentifier.
     */
    private fun visitLocalSqlAsExpressionForSelectTarget(o: SqlAsExpression) {
      val builder = MongoSelectTargetWithAliasBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val selectTargetWithAlias = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectTargetListBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.selectTarget(selectTargetWithAlias as IMongoSelectTarget)
      }
    }

    /**
     * Table references, joins and aliased subqueries below reach this builder through
     * updateParentBuilderForFromExpr.
     */
    override fun visitSqlFromClause(o: SqlFromClause) {
      val builder = MongoFromBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val tableExpression = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.from(tableExpression)
      }
    }

    /**
     * The join builder collects both sides as FROM expressions, its keyword tokens (LEFT, OUTER,
     * JOIN and so on) through visitSqlElement, and its ON condition. It is then passed on as a
     * FROM expression, so a chain of joins nests one join builder inside another.
     */
    override fun visitSqlJoinExpression(o: SqlJoinExpression) {
      val builder = MongoJoinBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val join = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilderForFromExpr(o, join)
    }

    /**
     * Expressions inside ON arrive through updateParentBuilderForExpression, which accepts
     * MongoJoinConditionBuilder as a parent.
     */
    override fun visitSqlJoinConditionClause(o: SqlJoinConditionClause) {
      val builder = MongoJoinConditionBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val joinCondition = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoJoinBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.condition(joinCondition)
      }
    }

    override fun visitSqlUsingClause(o: SqlUsingClause) {
      // Rejected before any child is visited, so nothing is pushed for USING.
      throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.using.is.unsupported"), o, root)
    }

    /**
     * WHERE, GROUP BY, HAVING, LIMIT, OFFSET and ORDER BY below all follow the same pattern: push,
     * visit children, pop and build, then attach to the enclosing select and to nothing else.
     */
    override fun visitSqlWhereClause(o: SqlWhereClause) {
      val builder = MongoWhereBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val where = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.where(where)
      }
    }

    override fun visitSqlGroupByClause(o: SqlGroupByClause) {
      val builder = MongoGroupByBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val groupBy = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.groupBy(groupBy)
      }
    }

    override fun visitSqlHavingClause(o: SqlHavingClause) {
      val builder = MongoHavingBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val having = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.having(having)
      }
    }

    /**
     * Numeric literals here are passed to literal() rather than expr(); see
     * visitSqlLiteralExpression.
     */
    override fun visitSqlLimitClause(o: SqlLimitClause) {
      val builder = MongoLimitBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val limit = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.limit(limit)
      }
    }

    override fun visitSqlOffsetClause(o: SqlOffsetClause) {
      val builder = MongoOffsetBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val offset = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.offset(offset)
      }
    }

    /**
     * ASC and DESC tokens among the children reach this builder through visitSqlElement while it
     * is on top.
     */
    override fun visitSqlOrderByClause(o: SqlOrderByClause) {
      val sequenceBuilder = MongoOrderBySequenceBuilder(o, root)
      buildersStack.add(sequenceBuilder)
      o.acceptChildren(this)
      val orderBy = popExpectedBuilderFromStack(o, sequenceBuilder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoSelectBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.orderBy(orderBy)
      }
    }

    /**
     * Central routing for every finished expression. Argument lists and collection literals take
     * it as an argument, a target list takes it as a target without alias, and all other listed
     * builders take it as an operand. The casts require the built node to also implement
     * IMongoArgument or IMongoSelectTarget, otherwise a ClassCastException is raised.
     */
    private fun updateParentBuilderForExpression(o: SqlElement, expr: IMongoHardExpr) {
      updateParentBuilder(o) { parentBuilder ->
        when (parentBuilder) {
          is MongoOrderBySequenceBuilder -> parentBuilder.expr(expr)
          is MongoHavingBuilder -> parentBuilder.expr(expr)
          is MongoGroupByBuilder -> parentBuilder.expr(expr)
          is MongoWhereBuilder -> parentBuilder.expr(expr)
          is MongoExprBuilder -> parentBuilder.expr(expr)
          is MongoBetweenBuilder -> parentBuilder.expr(expr)
          is MongoNamedArgumentBuilder -> parentBuilder.expr(expr)
          is MongoArgumentListBuilder -> parentBuilder.argument(expr as IMongoArgument)
          is MongoCollectionBuilder -> parentBuilder.argument(expr as IMongoArgument)
          is MongoSelectTargetWithAliasBuilder -> parentBuilder.expr(expr)
          is MongoSelectTargetListBuilder -> parentBuilder.selectTarget(expr as IMongoSelectTarget)
          is MongoJoinConditionBuilder -> parentBuilder.expr(expr)
          else -> {
            throw createTranslationPSIStructureException(o, root)
          }
        }
      }
    }

    override fun visitSqlFunctionCallExpression(o: SqlFunctionCallExpression) {
      // All four checks inspect only the PSI, so they run before anything is pushed.
      handleNestedAggregateCall(o, root)
      handleAggregateCallInIncorrectClause(o, root)
      handleFunctionRequireNamedArguments(o, root)
      handleFunctionRequirePositionalArguments(o, root)
      val builder = MongoFunctionBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      // The aggregate flag is set on the builder before build(), so the finished node carries it.
      val function = popExpectedBuilderFromStack(o, builder)
        .isAggregateCall(isAggregateCall(o))
        .build()
      updateParentBuilderForExpression(o, function as IMongoHardExpr)
      // Recorded in the innermost query's map after attaching, so the query builder receives it
      // when that query finishes.
      if (isAggregateCall(o)) {
        selectAggregationCalls.peek()[function.text] = function
      }
    }

    /**
     * Only function parameter lists are handled here. Positional arguments arrive through
     * updateParentBuilderForExpression and named ones through visitLocalSqlNamedArgument.
     */
    override fun visitSqlExpressionList(o: SqlExpressionList) {
      val builder = MongoArgumentListBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val argumentList = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder !is MongoFunctionBuilder) throw createTranslationPSIStructureException(o, root)
        parentBuilder.argumentList(argumentList)
      }
    }

    override fun visitSqlBetweenExpression(o: SqlBetweenExpression) {
      val builder = MongoBetweenBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val betweenExpr = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilderForExpression(o, betweenExpr as IMongoHardExpr)
    }

    override fun visitSqlUnaryExpression(o: SqlUnaryExpression) {
      visitLocalSqlOperatorExpression(o)
    }

    override fun visitSqlBinaryExpression(o: SqlBinaryExpression) {
      // The named-parameter type is itself a binary expression and so reaches this method; it must
      // be checked before the generic operator path.
      if (o is SqlNamedParameterValueExpression) visitLocalSqlNamedArgument(o)
      else visitLocalSqlOperatorExpression(o)
    }

    /**
     * Unary and binary operators share one builder. The operands arrive as expressions, and the
     * operator keyword or symbol arrives as a token through visitSqlElement.
     */
    private fun visitLocalSqlOperatorExpression(o: SqlOperatorExpression) {
      val builder = MongoExprBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val expr = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilderForExpression(o, expr)
    }

    override fun visitSqlLiteralExpression(o: SqlLiteralExpression) {
      // Collection literals have children and need their own builder; any other literal is a leaf
      // built at once, without touching the stack.
      if (o is SqlCollectionLiteralExpressionImpl) {
        visitLocalSqlCollectionExpression(o)
      } else {
        // The type category is read with getCategoryOrUnknown, which yields an unknown category
        // rather than failing when the literal's type cannot be categorised.
        val literal = MongoLiteralBuilder(o, root).text(o.text).category(o.dasType.getCategoryOrUnknown()).build()
        updateParentBuilder(o) { parentBuilder ->
          when (parentBuilder) {
            is MongoLimitBuilder -> parentBuilder.literal(literal)
            is MongoOffsetBuilder -> parentBuilder.literal(literal)
            else -> updateParentBuilderForExpression(o, literal as IMongoHardExpr)
          }
        }
      }
    }

    private fun visitLocalSqlCollectionExpression(o: SqlCollectionLiteralExpressionImpl) {
      val builder = MongoCollectionBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val collection = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilderForExpression(o, collection as IMongoHardExpr)
    }

    override fun visitSqlSetAssignment(o: SqlSetAssignment) {
      // A SET-style assignment is built exactly like a named argument and is accepted only inside
      // an argument list or a collection literal.
      visitLocalSqlNamedArgument(o)
    }

    /**
     * The name is filled from the first identifier or reference inside; a later column reference
     * becomes the value (see haveIdentifier below).
     */
    private fun visitLocalSqlNamedArgument(o: SqlElement) {
      val builder = MongoNamedArgumentBuilder(o, root)
      buildersStack.add(builder)
      o.acceptChildren(this)
      val namedArgument = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        when (parentBuilder) {
          is MongoArgumentListBuilder -> parentBuilder.argument(namedArgument as IMongoArgument)
          is MongoCollectionBuilder -> parentBuilder.argument(namedArgument as IMongoArgument)
          else -> throw createTranslationPSIStructureException(o, root)
        }
      }
    }

    override fun visitSqlReferenceExpression(o: SqlReferenceExpression) {
      // The reference kind decides the builder; any other reference type is rejected as unexpected
      // structure.
      when (o.elementType) {
        SqlCompositeElementTypes.SQL_TABLE_REFERENCE -> visitLocalSqlTableReferenceExpression(o)
        SqlCompositeElementTypes.SQL_COLUMN_REFERENCE, SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE -> visitLocalSqlColumnReferenceExpression(o)
        SqlCompositeElementTypes.SQL_ANY_CALLABLE_REFERENCE, SqlCompositeElementTypes.SQL_ARGUMENT_REFERENCE -> visitLocalSqlReferenceExpression(o)
        else -> throw createTranslationPSIStructureException(o, root)
      }
    }

    private fun visitLocalSqlTableReferenceExpression(o: SqlReferenceExpression) {
      // Records the database of the reference; returns withStop once a database was found
      fun MongoTableReferenceBuilder.dbStopConditionWithCompletion(db: PsiElement?, withStop: Boolean): Boolean {
        // The database name is checked against mainDbName for the whole tree. Example: joining
        // a.t1 with b.t2 records "a" first and then throws on "b".
        return if (db is DbNamespace) {
          if (mainDbName == null) mainDbName = db.name
          if (mainDbName != db.name) throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.all.tables.must.belong.to.the.same.database"), o, root)
          this.dbIdentifier(MongoIdentifierBuilder(o, root).name(db.name).build())
          withStop
        } else {
          false
        }
      }

      // Walks the qualifier chain through visitLocalSqlReferenceExpression. For db.users, the
      // outer level resolves to a DbTable: its namespace is recorded, and both calls return false,
      // so the walk continues. The qualifier db resolves to the namespace itself and stops the
      // walk. Only users becomes a reference node, while the database comes from dbIdentifier.
      val builder = MongoTableReferenceBuilder(o, root)
      buildersStack.add(builder)
      visitLocalSqlReferenceExpression(o) { oCurrent ->
        val tableOrDb = oCurrent.resolve()
        if (tableOrDb is DbTable) {
          builder.dbStopConditionWithCompletion(tableOrDb.parent, false) ||
          builder.dbStopConditionWithCompletion(tableOrDb, true)
        } else {
          // A level that resolves to neither a table nor a namespace returns false and is built as
          // an ordinary reference segment.
          builder.dbStopConditionWithCompletion(tableOrDb, true)
        }
      }
      val tableRef = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilderForFromExpr(o, tableRef as IMongoFromExpr)
    }

    private fun visitLocalSqlColumnReferenceExpression(o: SqlReferenceExpression) {
      // A star reference adds nothing to the parent builder and pushes nothing.
      if (o.text == "*") return
      // Records the table (or table alias) of the column; returns withStop once a table was found
      fun MongoColumnReferenceBuilder.tableStopConditionWithCompletion(table: PsiElement?, withStop: Boolean): Boolean {
        return if (table is DbTable) {
          this.tableIdentifier(MongoIdentifierBuilder(o, root).name(table.name).build())
          withStop
        } else if (table is SqlAsExpression && isTableAliasedExpr(table)) {
          this.tableIdentifier(MongoIdentifierBuilder(o, root).name(table.name).build())
          withStop
        } else {
          false
        }
      }

      // For u.name, where u resolves to an AS expression in a FROM clause, the qualifier level
      // records the alias name and stops, so only name is built as the column identifier. A
      // qualifier that resolves to a DbTable records the table's name the same way.
      val builder = MongoColumnReferenceBuilder(o, root)
      buildersStack.add(builder)
      visitLocalSqlReferenceExpression(o) { oCurrent ->
        val columnOrTable = oCurrent.resolveSingle()
        // When the resolve result carries a qualifier, that qualifier is offered first without
        // stopping; the element's own resolve target is then checked and may stop the walk.
        if (columnOrTable is SqlResolveResultImpl) {
          builder.tableStopConditionWithCompletion(columnOrTable.qualifier, false) ||
          builder.tableStopConditionWithCompletion(oCurrent.resolve(), true)
        } else {
          builder.tableStopConditionWithCompletion(oCurrent.resolve(), true)
        }
      }
      val columnRef = popExpectedBuilderFromStack(o, builder).build()
      // Inside a named argument, the first column reference becomes the argument's name and any
      // later one its value expression.
      updateParentBuilder(o) { parentBuilder ->
        if (parentBuilder is MongoNamedArgumentBuilder) {
          if (!parentBuilder.haveIdentifier()) {
            parentBuilder.identifier(MongoIdentifierBuilder(o, root).name(o.name).build())
          } else {
            parentBuilder.expr(columnRef as IMongoHardExpr)
          }
        } else {
          updateParentBuilderForExpression(o, columnRef as IMongoHardExpr)
        }
      }
    }

    /**
     * Recursive descent over a dotted reference. A stop condition that returns true for a level
     * means no node at all is built for that level or its qualifiers. Otherwise a reference
     * builder is pushed, the qualifier child is handled first and attaches to this builder as its
     * referenceIdentifier, and then this level's own identifier is visited. The default condition
     * never stops, so callable and argument references are built in full.
     */
    private fun visitLocalSqlReferenceExpression(o: SqlReferenceExpression, stopConditionWithCompletion: (SqlReferenceExpression) -> Boolean = { _-> false }) {
      if (stopConditionWithCompletion(o)) return
      val builder = MongoReferenceBuilder(o, root)
      buildersStack.add(builder)
      // Only the first reference child is treated as the qualifier; no other children are visited
      // here apart from the identifier.
      val oReferenceChild = PsiTreeUtil.getChildOfType(o, SqlReferenceExpression::class.java)
      oReferenceChild?.let {
        visitLocalSqlReferenceExpression(it, stopConditionWithCompletion) }
      o.identifier?.accept(this)
      val referenceIdentifier = popExpectedBuilderFromStack(o, builder).build()
      updateParentBuilder(o) { parentBuilder ->
        when (parentBuilder) {
          is MongoColumnReferenceBuilder -> parentBuilder.columnIdentifier(referenceIdentifier)
          is MongoTableReferenceBuilder -> parentBuilder.tableIdentifier(referenceIdentifier)
          is MongoFunctionBuilder -> parentBuilder.callableIdentifier(referenceIdentifier)
          is MongoNamedArgumentBuilder -> parentBuilder.identifier(referenceIdentifier)
          is MongoReferenceBuilder -> parentBuilder.referenceIdentifier(referenceIdentifier)
          else -> {
            throw createTranslationPSIStructureException(o, root)
          }
        }
      }
    }

    /**
     * A leaf: it is built at once and given to the enclosing reference, named-argument or alias
     * builder according to the stack top.
     */
    override fun visitSqlIdentifier(o: SqlIdentifier) {
      val identifier = MongoIdentifierBuilder(o, root).name(o.name).build()
      updateParentBuilder(o) { parentBuilder ->
        when (parentBuilder) {
          is MongoReferenceBuilder -> parentBuilder.identifier(identifier)
          is MongoNamedArgumentBuilder -> parentBuilder.identifier(identifier)
          is MongoSelectTargetWithAliasBuilder -> parentBuilder.alias(identifier)
          is MongoAliasedFromExprBuilder -> parentBuilder.alias(identifier)
          else -> {
            throw createTranslationPSIStructureException(o, root)
          }
        }
      }
    }
  }

  companion object {
    /**
     * Searches all descendants of root and throws at the first PsiErrorElement found.
     */
    private fun handlePsiErrors(root: SqlElement) {
      val psiErrorElement = PsiTreeUtil.findChildOfType(root, PsiErrorElement::class.java)
      if (psiErrorElement != null) {
        throw createTranslationPSISyntaxException(psiErrorElement, root)
      }
    }

    /**
     * Checked on the inner call. In MAX(COUNT(x)), visiting COUNT finds MAX as an aggregate
     * ancestor and throws, while MAX itself has no such ancestor and passes.
     */
    private fun handleNestedAggregateCall(o: SqlFunctionCallExpression, root: SqlElement) {
      if (isAggregateCall(o)) {
        val aggregateCallParent =
          SqlImplUtil.sqlParents(o.parent)
            .firstOrNull { it is SqlFunctionCallExpression && isAggregateCall(it) }
            ?: return
        throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.nested.aggregation.call.not.allowed"), o, root)
      }
    }

    /**
     * An aggregate needs a SELECT, HAVING or ORDER BY clause somewhere above it. Example: WHERE
     * COUNT(x) > 1 has none of these and throws.
     */
    private fun handleAggregateCallInIncorrectClause(o: SqlFunctionCallExpression, root: SqlElement) {
      if (isAggregateCall(o)) {
        val correctClauseParent = SqlImplUtil.sqlParents(o.parent)
          .firstOrNull { it is SqlSelectClause || it is SqlHavingClause || it is SqlOrderByClause }
        if (correctClauseParent == null) {
          throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.aggregation.call.not.allowed.in.this.clause"), o, root)
        }
      }
    }

    /**
     * A call with no parameter list passes. Otherwise the first positional argument is reported,
     * and the error is anchored on that argument rather than on the call.
     */
    private fun handleFunctionRequireNamedArguments(o: SqlFunctionCallExpression, root: SqlElement) {
      if (o.getRequireNamedArguments()) {
        val argumentList = o.parameterList ?: return
        val expression = argumentList.expressionList.firstOrNull { it !is SqlNamedParameterValueExpression } ?: return
        val functionName = o.nameElement?.name ?: ""
        throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.function.0.requires.named.arguments", functionName), expression, root)
      }
    }

    /**
     * Mirrors the named-argument check: the first named argument passed to a positional-only
     * function is reported at that argument.
     */
    private fun handleFunctionRequirePositionalArguments(o: SqlFunctionCallExpression, root: SqlElement) {
      if (o.getRequirePositionalArguments()) {
        val argumentList = o.parameterList ?: return
        val expression = argumentList.expressionList.firstOrNull { it is SqlNamedParameterValueExpression } ?: return
        val functionName = o.nameElement?.name ?: ""
        throw createTranslationException(DatabaseBundle.message("MongoTranslator.errors.function.0.requires.position.arguments", functionName), expression, root)
      }
    }
  }
}
