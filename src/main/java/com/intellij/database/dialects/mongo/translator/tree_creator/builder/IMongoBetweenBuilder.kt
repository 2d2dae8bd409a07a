/*
 * Declares a chained builder that takes IMongoHardExpr operands through expr and builds a
 * MongoHardBetweenExpr.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.MongoHardBetweenExpr

interface IMongoBetweenBuilder : IMongoBuilder {
    override fun build(): MongoHardBetweenExpr

    /**
     * This is the only setter here, so all input to the between expression goes through it.
     */
    fun expr(expr: IMongoHardExpr): IMongoBetweenBuilder
}
