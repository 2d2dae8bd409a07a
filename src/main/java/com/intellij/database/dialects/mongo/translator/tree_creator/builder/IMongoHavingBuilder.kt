/*
 * Declares a chained builder that takes an IMongoHardExpr condition through expr and builds a
 * MongoHaving clause node.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoHaving

interface IMongoHavingBuilder : IMongoBuilder {
    override fun build(): MongoHaving

    fun expr(expr: IMongoHardExpr): IMongoHavingBuilder
}
