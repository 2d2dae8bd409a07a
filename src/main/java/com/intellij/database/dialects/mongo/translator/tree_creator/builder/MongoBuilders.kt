/*
 * Mutable builders, one per kind of tree node, collect a node's parts through chained setters, and
 * build() then makes the immutable node. Each builder holds the SQL element o it builds for and
 * the query root, and required() turns a missing mandatory part into a structure exception. List
 * parts are appended in call order, single parts are replaced by a later call, and token setters
 * join with a space. Builders that hold a list pass their own ArrayList to the node, so adding
 * after build() changes the node already made.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.MongoColumnReference
import com.intellij.database.dialects.mongo.translator.MongoToDatabaseScriptTranslator.Companion.createTranslationPSIStructureException
import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.MongoRoot
import com.intellij.database.dialects.mongo.translator.tree.MongoTableReference
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgumentList
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoFunction
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoArgumentList
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoFunction
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoNamedArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.MongoHardBetweenExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.MongoHardOperatorExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.IMongoLiteral
import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.MongoLiteral
import com.intellij.database.dialects.mongo.translator.tree.query.IMongoQuery
import com.intellij.database.dialects.mongo.translator.tree.query.MongoLimit
import com.intellij.database.dialects.mongo.translator.tree.query.MongoOffset
import com.intellij.database.dialects.mongo.translator.tree.query.MongoWhere
import com.intellij.database.dialects.mongo.translator.tree.query.select.IMongoSelectTarget
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoFrom
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoGroupBy
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoHaving
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoOrderBy
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelect
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelectTargetList
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelectTargetWithAlias
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoAliasedFromExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoJoin
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoJoinCondition
import com.intellij.database.types.DasTypeCategory
import com.intellij.psi.PsiElement

interface IMongoBuilder {
  fun build(): Any
}

/**
 * Base of the builders: o is the SQL element a node is built for, root the whole query. A node
 * whose required part never came cannot be made and is reported as a structure error.
 */
abstract class MongoBuilder(protected val o: PsiElement, protected val root: PsiElement) {
  /**
   * Returns the part when it was set. Otherwise it throws the structure exception for o, whose
   * message names o's text and whose offset is o.textOffset - root.textOffset, e.g. 42 - 10 = 32.
   */
  protected fun <T> required(part: T?): T = part ?: throw createTranslationPSIStructureException(o, root)

  /** Token setters called more than once, as for IS NOT, join their tokens with a space. */
  protected fun join(tokens: String?, token: String) = if (tokens == null) token else "$tokens $token"
}

class MongoRootBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoRootBuilder {
  private var query: IMongoQuery? = null
  override fun query(query: IMongoQuery) = apply { this.query = query }
  /**
   * A root without a query cannot be built, and a second query() call replaces the first.
   */
  override fun build() = MongoRoot(required(query))
}

class MongoIdentifierBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoIdentfierBuilder {
  private var name: String? = null
  override fun name(name: String) = apply { this.name = name }
  override fun build() = MongoIdentifier(required(name))
}

/** Builds one identifier whose name joins the qualifier and the name with a dot. */
class MongoReferenceBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoReferenceBuilder {
  private var referenceIdentifier: MongoIdentifier? = null
  private var identifier: MongoIdentifier? = null
  override fun referenceIdentifier(referenceIdentifier: MongoIdentifier) = apply { this.referenceIdentifier = referenceIdentifier }
  override fun identifier(identifier: MongoIdentifier) = apply { this.identifier = identifier }
  /**
   * listOfNotNull drops a missing qualifier: qualifier shop with name users gives shop.users, and
   * the name alone gives users. Only the name is required.
   */
  override fun build() = MongoIdentifier(listOfNotNull(referenceIdentifier, required(identifier)).joinToString(".") { it.name })
}

class MongoTableReferenceBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoTableReferenceBuilder {
  private var tableIdentifier: MongoIdentifier? = null
  private var dbIdentifier: MongoIdentifier? = null
  private var identifier: MongoIdentifier? = null
  override fun tableIdentifier(tableIdentifier: MongoIdentifier) = apply { this.tableIdentifier = tableIdentifier }
  override fun dbIdentifier(dbIdentifier: MongoIdentifier) = apply { this.dbIdentifier = dbIdentifier }
  override fun identifier(identifier: MongoIdentifier) = apply { this.identifier = identifier }
  /**
   * Only the table is required. The database and the further identifier stay null when never set.
   */
  override fun build() = MongoTableReference(dbIdentifier, required(tableIdentifier), identifier)
}

class MongoColumnReferenceBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoColumnReferenceBuilder {
  private var tableIdentifier: MongoIdentifier? = null
  private var columnIdentifier: MongoIdentifier? = null
  override fun tableIdentifier(tableIdentifier: MongoIdentifier) = apply { this.tableIdentifier = tableIdentifier }
  override fun columnIdentifier(columnIdentifier: MongoIdentifier) = apply { this.columnIdentifier = columnIdentifier }
  /**
   * A column without a table qualifier is allowed; a missing column identifier is not.
   */
  override fun build() = MongoColumnReference(tableIdentifier, required(columnIdentifier))
}

class MongoSelectBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoSelectBuilder {
  private var selectTargetList: MongoSelectTargetList? = null
  private var from: MongoFrom? = null
  private var where: MongoWhere? = null
  private var groupBy: MongoGroupBy? = null
  private var having: MongoHaving? = null
  private var orderBy: MongoOrderBy? = null
  private var limit: MongoLimit? = null
  private var offset: MongoOffset? = null
  /**
   * Defaults to empty, so a SELECT without aggregate calls still builds. aggregationCalls()
   * replaces the list rather than adding to it.
   */
  private var aggregationCalls: List<IMongoFunction> = emptyList()
  override fun selectTargetList(selectTargetList: MongoSelectTargetList) = apply { this.selectTargetList = selectTargetList }
  override fun from(from: MongoFrom) = apply { this.from = from }
  override fun where(where: MongoWhere) = apply { this.where = where }
  override fun groupBy(groupBy: MongoGroupBy) = apply { this.groupBy = groupBy }
  override fun having(having: MongoHaving) = apply { this.having = having }
  override fun orderBy(orderBy: MongoOrderBy) = apply { this.orderBy = orderBy }
  override fun limit(limit: MongoLimit) = apply { this.limit = limit }
  override fun offset(offset: MongoOffset) = apply { this.offset = offset }
  override fun aggregationCalls(aggregationCalls: List<IMongoFunction>) = apply { this.aggregationCalls = aggregationCalls }
  /**
   * Only the target list is required. Every clause may be missing and then stays null in the node.
   */
  override fun build() = MongoSelect(required(selectTargetList), from, where, groupBy, having, orderBy, limit, offset, aggregationCalls)
}

class MongoSelectTargetListBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoSelectTargetListBuilder {
  private var option: String? = null
  private val selectTargets = ArrayList<IMongoSelectTarget>()
  /**
   * Options accumulate: a single option("DISTINCT") gives DISTINCT, and with no call the option
   * stays null.
   */
  override fun option(option: String) = apply { this.option = join(this.option, option) }
  override fun selectTarget(selectTarget: IMongoSelectTarget) = apply { selectTargets += selectTarget }
  /**
   * An empty target list is not rejected here.
   */
  override fun build() = MongoSelectTargetList(option, selectTargets)
}

class MongoSelectTargetWithAliasBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoSelectTargetWithAliasBuilder {
  private var expr: IMongoHardExpr? = null
  private var alias: MongoIdentifier? = null
  override fun expr(expr: IMongoHardExpr) = apply { this.expr = expr }
  override fun alias(alias: MongoIdentifier) = apply { this.alias = alias }
  /**
   * An aliased target needs both the expression and the alias.
   */
  override fun build() = MongoSelectTargetWithAlias(required(expr), required(alias))
}

class MongoFromBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoFromBuilder {
  private val fromExprs = ArrayList<IMongoFromExpr>()
  override fun fromExpr(fromExpr: IMongoFromExpr) = apply { fromExprs += fromExpr }
  /**
   * Items keep the order in which fromExpr was called. A FROM with no items still builds.
   */
  override fun build() = MongoFrom(fromExprs)
}

class MongoAliasedFromExprBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoAliasedFromExprBuilder {
  private var fromExpr: IMongoFromExpr? = null
  private var alias: MongoIdentifier? = null
  override fun fromExpr(fromExpr: IMongoFromExpr) = apply { this.fromExpr = fromExpr }
  override fun alias(alias: MongoIdentifier) = apply { this.alias = alias }
  override fun build() = MongoAliasedFromExpr(required(fromExpr), required(alias))
}

class MongoJoinBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoJoinBuilder {
  /**
   * The joined items, kept in the order fromExpr was called.
   */
  private val fromExprs = ArrayList<IMongoFromExpr>()
  private var condition: MongoJoinCondition? = null
  private var opToken: String? = null
  override fun fromExpr(fromExpr: IMongoFromExpr) = apply { fromExprs += fromExpr }
  override fun condition(condition: MongoJoinCondition) = apply { this.condition = condition }
  /**
   * Join kind tokens accumulate: opToken("LEFT") then opToken("JOIN") gives LEFT JOIN.
   */
  override fun opToken(opToken: String) = apply { this.opToken = join(this.opToken, opToken) }
  /**
   * Neither the kind nor the condition is required, so a join without ON builds with condition
   * null.
   */
  override fun build() = MongoJoin(opToken, fromExprs, condition)
}

class MongoJoinConditionBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoJoinConditionBuilder {
  private var expr: IMongoHardExpr? = null
  override fun expr(expr: IMongoHardExpr) = apply { this.expr = expr }
  override fun build() = MongoJoinCondition(required(expr))
}

class MongoWhereBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoWhereBuilder {
  private var expr: IMongoHardExpr? = null
  override fun expr(expr: IMongoHardExpr) = apply { this.expr = expr }
  /**
   * A WHERE that received no expression fails with the structure error instead of building an
   * empty node; HAVING and join conditions behave the same.
   */
  override fun build() = MongoWhere(required(expr))
}

class MongoGroupByBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoGroupByBuilder {
  private val exprs = ArrayList<IMongoHardExpr>()
  override fun expr(expr: IMongoHardExpr) = apply { exprs += expr }
  /**
   * Expressions keep call order, and an empty GROUP BY is not rejected.
   */
  override fun build() = MongoGroupBy(exprs)
}

class MongoHavingBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoHavingBuilder {
  private var expr: IMongoHardExpr? = null
  override fun expr(expr: IMongoHardExpr) = apply { this.expr = expr }
  override fun build() = MongoHaving(required(expr))
}

/** A direction applies to the expression before it; ascending where none is given. */
class MongoOrderBySequenceBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoOrderBySequenceBuilder {
  private val sequence = ArrayList<Pair<IMongoHardExpr, String>>()
  /**
   * Each new expression starts out ascending and changes only if order() follows it.
   */
  override fun expr(expr: IMongoHardExpr) = apply { sequence += expr to "ASC" }
  /**
   * order() replaces the direction of the last pair: expr(a), expr(b), order("DESC") gives [(a,
   * ASC), (b, DESC)]. An order() before any expression finds no last pair and throws the structure
   * error.
   */
  override fun order(order: String) = apply { sequence += required(sequence.removeLastOrNull()).first to order }
  override fun build() = MongoOrderBy(sequence)
}

class MongoLimitBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoLimitBuilder {
  private var literal: IMongoLiteral? = null
  override fun literal(literal: IMongoLiteral) = apply { this.literal = literal }
  /**
   * LIMIT and OFFSET each require their literal. A clause that got none cannot be built.
   */
  override fun build() = MongoLimit(required(literal))
}

class MongoOffsetBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoOffsetBuilder {
  private var literal: IMongoLiteral? = null
  override fun literal(literal: IMongoLiteral) = apply { this.literal = literal }
  override fun build() = MongoOffset(required(literal))
}

class MongoExprBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoExprBuilder {
  private var opToken: String? = null
  private val operands = ArrayList<IMongoHardExpr>()
  /**
   * Operator tokens accumulate with spaces, so opToken("IS") then opToken("NOT") gives IS NOT. The
   * operands keep the order of the expr calls.
   */
  override fun opToken(opToken: String) = apply { this.opToken = join(this.opToken, opToken) }
  override fun expr(expr: IMongoHardExpr) = apply { operands += expr }
  /**
   * The operator is required, while the operand list may be empty.
   */
  override fun build() = MongoHardOperatorExpr(required(opToken), operands)
}

/** The operands come in order: the tested expression, then the lower and the upper bound. */
class MongoBetweenBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoBetweenBuilder {
  private val operands = ArrayList<IMongoHardExpr>()
  override fun expr(expr: IMongoHardExpr) = apply { operands += expr }
  /**
   * Only the first three operands are used. With fewer than three, the structure error is thrown
   * for the first missing one; any beyond the third are ignored.
   */
  override fun build() = MongoHardBetweenExpr(required(operands.getOrNull(0)), required(operands.getOrNull(1)), required(operands.getOrNull(2)))
}

class MongoLiteralBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoLiteralBuilder {
  private var text: String? = null
  private var category: DasTypeCategory? = null
  override fun text(text: String) = apply { this.text = text }
  override fun category(category: DasTypeCategory) = apply { this.category = category }
  /**
   * Both text and category are required, so a literal whose category was never set cannot be
   * built.
   */
  override fun build() = MongoLiteral(required(text), required(category))
}

/** The function keeps its SQL text, the key under which aggregate calls are filed. */
class MongoFunctionBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoFunctionBuilder {
  /**
   * A call is neither aggregate nor prefixed by new unless the setters say so.
   */
  private var isAggregateCall = false
  private var withNew = false
  private var callableIdentifier: MongoIdentifier? = null
  private var argumentList: IMongoArgumentList? = null
  override fun isAggregateCall(isAggregateCall: Boolean) = apply { this.isAggregateCall = isAggregateCall }
  override fun withNew(withNew: Boolean) = apply { this.withNew = withNew }
  override fun callableIdentifier(callableIdentifier: MongoIdentifier) = apply { this.callableIdentifier = callableIdentifier }
  override fun argumentList(argumentList: IMongoArgumentList) = apply { this.argumentList = argumentList }
  /**
   * The text is o's whole text, e.g. COUNT(*) for a COUNT(*) element. Unlike a collection literal,
   * a call must have a callee, though its argument list may be missing.
   */
  override fun build() = MongoFunction(o.text, isAggregateCall, withNew, required(callableIdentifier), argumentList)
}

class MongoArgumentListBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoArgumentListBuilder {
  private val arguments = ArrayList<IMongoArgument>()
  override fun argument(argument: IMongoArgument) = apply { arguments += argument }
  /**
   * Arguments keep call order, and no calls give an empty argument list.
   */
  override fun build() = MongoArgumentList(arguments)
}

/** A collection literal becomes a function node without a callee, its items the arguments. */
class MongoCollectionBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoCollectionBuilder {
  private val arguments = ArrayList<IMongoArgument>()
  override fun argument(argument: IMongoArgument) = apply { arguments += argument }
  /**
   * The callee is null and both flags are false. The items keep call order inside a fresh
   * MongoArgumentList.
   */
  override fun build() = MongoFunction(o.text, false, false, null, MongoArgumentList(arguments))
}

class MongoNamedArgumentBuilder(o: PsiElement, root: PsiElement) : MongoBuilder(o, root), IMongoNamedArgumentBuilder {
  private var identifier: MongoIdentifier? = null
  private var expr: IMongoHardExpr? = null
  override fun identifier(identifier: MongoIdentifier) = apply { this.identifier = identifier }
  override fun expr(expr: IMongoHardExpr) = apply { this.expr = expr }
  /**
   * Tells the caller whether a name has been set. The name stays null for an argument that never
   * received one, but the expression is always required at build.
   */
  override fun haveIdentifier() = identifier != null
  override fun build() = MongoNamedArgument(identifier, required(expr))
}
