package com.intellij.database.dialects.mongo.translator.tree.expression.function

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr

/**
 * Marker for call arguments; every hard expression and every named argument is one.
 */
interface IMongoArgument

interface IMongoArgumentList

/**
 * A function call; text is its SQL text, under which the tree creator files aggregate calls.
 */
interface IMongoFunction : IMongoHardExpr {
  val text: String
}

/**
 * A call, or a collection literal, which has arguments and no callee.
 */
data class MongoFunction(override val text: String,
                         val isAggregateCall: Boolean,
                         val withNew: Boolean,
                         val callableIdentifier: MongoIdentifier?,
                         val argumentList: IMongoArgumentList?) : IMongoFunction

/**
 * Arguments in call order.
 */
data class MongoArgumentList(val arguments: List<IMongoArgument>) : IMongoArgumentList

/**
 * identifier is null for a positional argument.
 */
data class MongoNamedArgument(val identifier: MongoIdentifier?, val expr: IMongoHardExpr) : IMongoArgument
