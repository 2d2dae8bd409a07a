/*
 * Declares a chained builder for an IMongoFunction call node, set from a callable identifier, an
 * argument list and two boolean flags.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgumentList
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoFunction

interface IMongoFunctionBuilder : IMongoBuilder {
    override fun build(): IMongoFunction

    fun isAggregateCall(isAggregateCall: Boolean): IMongoFunctionBuilder

    fun withNew(withNew: Boolean): IMongoFunctionBuilder

    fun callableIdentifier(callableIdentifier: MongoIdentifier): IMongoFunctionBuilder

    /**
     * Takes a ready-built IMongoArgumentList, so the arguments are assembled separately
     * beforehand, for example with IMongoArgumentListBuilder.
     */
    fun argumentList(argumentList: IMongoArgumentList): IMongoFunctionBuilder
}
