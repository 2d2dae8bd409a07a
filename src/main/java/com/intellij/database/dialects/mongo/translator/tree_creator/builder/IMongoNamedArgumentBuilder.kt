/*
 * Declares a chained builder that pairs a MongoIdentifier with an IMongoHardExpr and builds a
 * MongoNamedArgument.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.function.MongoNamedArgument
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr

interface IMongoNamedArgumentBuilder : IMongoBuilder {
    override fun build(): MongoNamedArgument

    fun identifier(identifier: MongoIdentifier): IMongoNamedArgumentBuilder

    fun expr(expr: IMongoHardExpr): IMongoNamedArgumentBuilder

    /**
     * This is a query, not a setter: it returns Boolean rather than the builder, so it cannot be
     * chained.
     */
    fun haveIdentifier(): Boolean
}
