/*
 * Declares a chained builder that takes IMongoSelectTarget entries and an option string and builds
 * the MongoSelectTargetList that IMongoSelectBuilder.selectTargetList accepts.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.query.select.IMongoSelectTarget
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelectTargetList

interface IMongoSelectTargetListBuilder : IMongoBuilder {
    override fun build(): MongoSelectTargetList

    fun option(option: String): IMongoSelectTargetListBuilder

    fun selectTarget(selectTarget: IMongoSelectTarget): IMongoSelectTargetListBuilder


}
