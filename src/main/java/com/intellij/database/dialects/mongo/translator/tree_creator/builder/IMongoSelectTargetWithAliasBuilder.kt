/*
 * Declares a chained builder that pairs an IMongoHardExpr with a MongoIdentifier alias and builds
 * a MongoSelectTargetWithAlias.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelectTargetWithAlias

interface IMongoSelectTargetWithAliasBuilder : IMongoBuilder {
    override fun build(): MongoSelectTargetWithAlias

    fun expr(expr: IMongoHardExpr): IMongoSelectTargetWithAliasBuilder

    /**
     * Has the same shape as IMongoAliasedFromExprBuilder.alias, but applies to a select expression
     * instead of a from-expression.
     */
    fun alias(alias: MongoIdentifier): IMongoSelectTargetWithAliasBuilder

}
