/*
 * Clause nodes of a query: a WHERE holds its one condition, and LIMIT and OFFSET each hold one
 * literal.
 */
package com.intellij.database.dialects.mongo.translator.tree.query

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive.IMongoLiteral

interface IMongoQuery

data class MongoWhere(val expr: IMongoHardExpr)

data class MongoLimit(val literal: IMongoLiteral)

data class MongoOffset(val literal: IMongoLiteral)
