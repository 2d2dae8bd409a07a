/*
 * Declares a chained builder that combines an operator token string with IMongoHardExpr operands
 * to produce an IMongoHardExpr.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr

interface IMongoExprBuilder : IMongoBuilder {
    override fun build(): IMongoHardExpr

    fun opToken(opToken: String): IMongoExprBuilder

    fun expr(expr: IMongoHardExpr): IMongoExprBuilder
}
