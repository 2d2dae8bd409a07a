/*
 * Declares a chained builder that takes IMongoFromExpr values through fromExpr and builds the
 * MongoFrom clause node.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoFrom
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr

interface IMongoFromBuilder : IMongoBuilder {
    override fun build(): MongoFrom

    fun fromExpr(fromExpr: IMongoFromExpr): IMongoFromBuilder
}
