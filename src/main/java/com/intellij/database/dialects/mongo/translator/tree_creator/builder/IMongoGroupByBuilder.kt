/*
 * Declares a chained builder that takes grouping expressions as IMongoHardExpr through expr and
 * builds a MongoGroupBy clause.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoGroupBy

interface IMongoGroupByBuilder : IMongoBuilder {
    override fun build(): MongoGroupBy

    fun expr(expr: IMongoHardExpr): IMongoGroupByBuilder
}
