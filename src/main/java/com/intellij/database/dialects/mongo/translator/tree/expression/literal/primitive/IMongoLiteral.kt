/*
 * Literal nodes. MongoLiteral keeps the literal's SQL text together with its type category, and
 * its builder requires both.
 */
package com.intellij.database.dialects.mongo.translator.tree.expression.literal.primitive

import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr
import com.intellij.database.types.DasTypeCategory

interface IMongoLiteral : IMongoHardExpr

data class MongoLiteral(val text: String, val category: DasTypeCategory) : IMongoLiteral
