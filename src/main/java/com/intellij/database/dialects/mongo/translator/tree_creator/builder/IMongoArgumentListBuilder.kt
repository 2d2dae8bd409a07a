/*
 * Declares a builder that takes IMongoArgument values through chained argument calls and produces
 * an IMongoArgumentList from build.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoArgumentList

interface IMongoArgumentListBuilder : IMongoBuilder {
    override fun build(): IMongoArgumentList

    fun argument(argument: IMongoArgument): IMongoArgumentListBuilder
}
