/*
 * Declares a chained builder that wraps an IMongoLiteral as the value of a MongoOffset clause
 * node, mirroring IMongoLimitBuilder.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.IMongoLiteral
import com.intellij.database.dialects.mongo.translator.tree.query.MongoOffset

interface IMongoOffsetBuilder : IMongoBuilder {
    override fun build(): MongoOffset

    fun literal(literal: IMongoLiteral): IMongoOffsetBuilder
}
