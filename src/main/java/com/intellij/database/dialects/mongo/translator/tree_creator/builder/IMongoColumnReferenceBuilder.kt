/*
 * Declares a chained builder that sets a table identifier and a column identifier, both
 * MongoIdentifier, and builds a MongoColumnReference from them.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.MongoColumnReference
import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier

interface IMongoColumnReferenceBuilder : IMongoBuilder {
    override fun build(): MongoColumnReference

    fun tableIdentifier(tableIdentifier: MongoIdentifier): IMongoColumnReferenceBuilder

    fun columnIdentifier(columnIdentifier: MongoIdentifier): IMongoColumnReferenceBuilder
}
