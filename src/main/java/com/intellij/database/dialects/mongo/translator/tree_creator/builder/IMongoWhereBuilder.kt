/*
 * Declares a chained builder that takes an IMongoHardExpr condition through expr and builds the
 * MongoWhere node passed to IMongoSelectBuilder.where.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.MongoWhere

interface IMongoWhereBuilder : IMongoBuilder {
    override fun build(): MongoWhere

    fun expr(expr: IMongoHardExpr): IMongoWhereBuilder
}
