/*
 * Declares a chained builder that pairs a from-expression with an alias identifier and returns the
 * combined result as an IMongoFromExpr.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr

interface IMongoAliasedFromExprBuilder : IMongoBuilder {
    override fun build(): IMongoFromExpr

    fun fromExpr(fromExpr: IMongoFromExpr): IMongoAliasedFromExprBuilder

    fun alias(alias: MongoIdentifier): IMongoAliasedFromExprBuilder
}
