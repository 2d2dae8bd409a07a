/*
 * Declares a chained builder that assembles a MongoSelect from clause nodes: target list, from,
 * where, group by, having, order by, limit, offset and a list of aggregation calls. Each clause
 * arrives already built, for example by the matching IMongoFromBuilder, IMongoWhereBuilder or
 * IMongoLimitBuilder. Every setter returns the builder, so the clauses can be set in one chained
 * expression before build is called.
 */
package com.intellij.database.dialects.mongo.translator.tree_creator.builder

import com.intellij.database.dialects.mongo.translator.tree.expression.function.IMongoFunction
import com.intellij.database.dialects.mongo.translator.tree.query.MongoLimit
import com.intellij.database.dialects.mongo.translator.tree.query.MongoOffset
import com.intellij.database.dialects.mongo.translator.tree.query.MongoWhere
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoFrom
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoGroupBy
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoHaving
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoOrderBy
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelect
import com.intellij.database.dialects.mongo.translator.tree.query.select.MongoSelectTargetList

interface IMongoSelectBuilder : IMongoBuilder {
    override fun build(): MongoSelect

    fun selectTargetList(selectTargetList: MongoSelectTargetList): IMongoSelectBuilder

    fun from(from: MongoFrom): IMongoSelectBuilder

    fun where(where: MongoWhere): IMongoSelectBuilder

    fun groupBy(groupBy: MongoGroupBy): IMongoSelectBuilder

    fun having(having: MongoHaving): IMongoSelectBuilder

    fun orderBy(orderBy: MongoOrderBy): IMongoSelectBuilder

    fun limit(limit: MongoLimit
    ): IMongoSelectBuilder

    fun offset(offset: MongoOffset): IMongoSelectBuilder

    /**
     * Unlike the other setters, this one takes a whole List of IMongoFunction at once instead of a
     * single node.
     */
    fun aggregationCalls(aggregationCalls: List<IMongoFunction>): IMongoSelectBuilder
}
