package com.intellij.database.dialects.mongo.translator.tree.expression.hard

import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgument
import com.intellij.database.dialects.mongo.translator.tree.query.select.IMongoSelectTarget

/**
 * An expression; any expression can be a function argument and a select target.
 */
interface IMongoHardExpr : IMongoArgument, IMongoSelectTarget

/**
 * An operator (tokens such as IS NOT joined with a space) applied to its operands in order.
 */
data class MongoHardOperatorExpr(val opToken: String, val operands: List<IMongoHardExpr>) : IMongoHardExpr

/**
 * from and to are the lower and upper bound, as in age BETWEEN 20 AND 30.
 */
data class MongoHardBetweenExpr(val expr: IMongoHardExpr, val from: IMongoHardExpr, val to: IMongoHardExpr) : IMongoHardExpr
