/*
 * Declares a chained builder that sets a name string and builds a MongoIdentifier from it.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoIdentifier

interface IMongoIdentfierBuilder : IMongoBuilder {
    override fun build(): MongoIdentifier

    fun name(name: String): IMongoIdentfierBuilder
}
