/*
 * Declares a chained builder that wraps an IMongoLiteral as the value of a MongoLimit clause node.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.IMongoLiteral
import com.intellij.database.dialects.mongo.translator.tree.query.MongoLimit

interface IMongoLimitBuilder : IMongoBuilder {
    override fun build(): MongoLimit

    fun literal(literal: IMongoLiteral): IMongoLimitBuilder
}
