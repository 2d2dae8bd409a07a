/*
 * Declares a chained builder that builds a MongoOrderBy from IMongoHardExpr values and an order
 * string.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoOrderBy

interface IMongoOrderBySequenceBuilder : IMongoBuilder {
    override fun build(): MongoOrderBy

    fun expr(expr: IMongoHardExpr): IMongoOrderBySequenceBuilder

    /**
     * The order is a plain String, so the type does not restrict it to a set of allowed values.
     */
    fun order(order: String): IMongoOrderBySequenceBuilder
}
