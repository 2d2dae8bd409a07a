/*
 * Declares a chained builder that takes an IMongoQuery and builds a MongoRoot node from it.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.MongoRoot
import com.intellij.database.dialects.mongo.translator.tree.query.IMongoQuery

interface IMongoRootBuilder: IMongoBuilder {
    override fun build(): MongoRoot

    fun query(query: IMongoQuery): IMongoRootBuilder

}
