package com.intellij.database.dialects.mongo.translator.tree

import com.intellij.database.dialects.mongo.translator.tree.query.IMongoQuery
import com.intellij.database.dialects.mongo.translator.tree.query.select.from.IMongoFromExpr

/**
 * The translated tree: its top-level query.
 */
data class MongoRoot(val query: IMongoQuery)

/**
 * A name as written; references may join a qualifier with a dot, as u.name.
 */
data class MongoIdentifier(val name: String)

/**
 * A collection, with the database it belongs to where the SQL resolves one.
 */
data class MongoTableReference(val dbIdentifier: MongoIdentifier?, val tableIdentifier: MongoIdentifier, val identifier: MongoIdentifier?) : IMongoFromExpr
