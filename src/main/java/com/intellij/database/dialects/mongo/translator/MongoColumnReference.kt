package com.intellij.database.dialects.mongo.translator

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.expression.hard.IMongoHardExpr

/**
 * A column, qualified by its table or table alias where the SQL names one.
 */
data class MongoColumnReference(val tableIdentifier: MongoIdentifier?, val columnIdentifier: MongoIdentifier) : IMongoHardExpr
