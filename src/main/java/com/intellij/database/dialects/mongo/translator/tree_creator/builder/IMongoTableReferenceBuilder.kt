/*
 * Declares a chained builder with three MongoIdentifier setters, tableIdentifier, dbIdentifier and
 * identifier, that builds a MongoTableReference.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier
import com.intellij.database.dialects.mongo.translator.tree.MongoTableReference

interface IMongoTableReferenceBuilder: IMongoBuilder {
    override fun build(): MongoTableReference

    /**
     * Each setter takes a built MongoIdentifier, for example one from IMongoIdentfierBuilder,
     * rather than a raw string.
     */
    fun tableIdentifier(tableIdentifier: MongoIdentifier): IMongoTableReferenceBuilder

    fun dbIdentifier(dbIdentifier: MongoIdentifier): IMongoTableReferenceBuilder

    fun identifier(identifier: MongoIdentifier): IMongoTableReferenceBuilder
}
