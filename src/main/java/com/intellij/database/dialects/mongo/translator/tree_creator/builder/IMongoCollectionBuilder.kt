/*
 * Declares a chained builder that takes IMongoArgument values through argument and returns its
 * result typed as an IMongoFunction.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoFunction

interface IMongoCollectionBuilder : IMongoBuilder {
    override fun build(): IMongoFunction

    fun argument(argument: IMongoArgument): IMongoCollectionBuilder


}
