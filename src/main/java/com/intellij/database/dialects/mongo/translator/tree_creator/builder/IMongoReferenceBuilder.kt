/*
 * Declares a chained builder that sets two MongoIdentifier parts, a reference identifier and an
 * identifier, and builds a single MongoIdentifier.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier

interface IMongoReferenceBuilder : IMongoBuilder {
    override fun build(): MongoIdentifier

    fun referenceIdentifier(referenceIdentifier: MongoIdentifier): IMongoReferenceBuilder

    fun identifier(identifier: MongoIdentifier): IMongoReferenceBuilder
}
