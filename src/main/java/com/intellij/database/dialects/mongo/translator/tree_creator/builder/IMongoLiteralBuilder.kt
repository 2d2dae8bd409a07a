/*
 * Declares a chained builder that sets literal text and a DasTypeCategory and builds an
 * IMongoLiteral from the two.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.IMongoLiteral
import com.intellij.database.types.DasTypeCategory

interface IMongoLiteralBuilder : IMongoBuilder {
    override fun build(): IMongoLiteral

    fun text(text: String): IMongoLiteralBuilder

    fun category(category: DasTypeCategory): IMongoLiteralBuilder
}
