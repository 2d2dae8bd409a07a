/*
 * Declares a chained builder that takes an IMongoHardExpr through expr and builds the
 * MongoJoinCondition accepted by IMongoJoinBuilder.condition.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoJoinCondition

interface IMongoJoinConditionBuilder : IMongoBuilder {
    override fun build(): MongoJoinCondition

    fun expr(expr: IMongoHardExpr): IMongoJoinConditionBuilder
}
