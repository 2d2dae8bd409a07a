package com.intellij.database.dialects.mongo.translator.tree.query.select.from

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr

/**
 * Implemented by table references, selects, joins and aliased items.
 */
interface IMongoFromExpr

data class MongoJoinCondition(val expr: IMongoHardExpr)

/**
 * A join of its from items in order; opToken is the join kind, such as LEFT OUTER JOIN.
 */
data class MongoJoin(val opToken: String?, val fromExprs: List<IMongoFromExpr>, val condition: MongoJoinCondition?) : IMongoFromExpr

/**
 * Wraps any from item, such as shop.users AS u.
 */
data class MongoAliasedFromExpr(val fromExpr: IMongoFromExpr, val alias: MongoIdentifier) : IMongoFromExpr
