/*
 * Declares a chained builder that joins from-expressions under a MongoJoinCondition and an
 * operator token string.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.MongoJoinCondition

interface IMongoJoinBuilder : IMongoBuilder {
    /**
     * The result is typed as IMongoFromExpr, so a built join can be passed to another fromExpr
     * call.
     */
    override fun build(): IMongoFromExpr

    fun fromExpr(fromExpr: IMongoFromExpr): IMongoJoinBuilder

    fun condition(condition: MongoJoinCondition): IMongoJoinBuilder

    fun opToken(opToken: String): IMongoJoinBuilder

}
