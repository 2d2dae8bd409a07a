/*
 * Immutable nodes for the parts of a SELECT, filled in by the builders. A MongoSelect requires its
 * target list, while every other clause is nullable. aggregationCalls is empty when none were
 * given. Lists keep the order in which the builders received their items. MongoOrderBy pairs each
 * expression with ASC unless a direction followed it.
 */
package com.intellij.database.dialects.mongo.translator.tree.query.select

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoFunction
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.IMongoQuery
import com.intellij.database.dialects.mongo.translator.tree.query.MongoLimit
import com.intellij.database.dialects.mongo.translator.tree.query.MongoOffset
import com.intellij.database.dialects.mongo.translator.tree.query.MongoWhere
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr

/**
 * A SELECT; it is also a from item, as a derived table.
 */
data class MongoSelect(val selectTargetList: MongoSelectTargetList,
                       val from: MongoFrom?,
                       val where: MongoWhere?,
                       val groupBy: MongoGroupBy?,
                       val having: MongoHaving?,
                       val orderBy: MongoOrderBy?,
                       val limit: MongoLimit?,
                       val offset: MongoOffset?,
                       val aggregationCalls: List<IMongoFunction>) : IMongoQuery, IMongoFromExpr

interface IMongoSelectTarget

/**
 * option is null when no option token was given. Several tokens are joined with a space.
 */
data class MongoSelectTargetList(val option: String?, val selectTargets: List<IMongoSelectTarget>)

/**
 * An unaliased target needs no wrapper, since every expression is itself a select target.
 */
data class MongoSelectTargetWithAlias(val expr: IMongoHardExpr, val alias: MongoIdentifier) : IMongoSelectTarget

data class MongoFrom(val fromExprs: List<IMongoFromExpr>)

data class MongoGroupBy(val exprs: List<IMongoHardExpr>)

data class MongoHaving(val expr: IMongoHardExpr)

/**
 * Sort expressions, each with its direction.
 */
data class MongoOrderBy(val sequence: List<Pair<IMongoHardExpr, String>>)
