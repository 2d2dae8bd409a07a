/*
 * Turns DML tasks into Mongo shell text that acts on db.getCollection with the quoted collection
 * name. The private helpers quote names, write that collection expression and zip column names
 * with values into a document. MongoSelectGenerator reuses the where and order-by generators for
 * its find and sort parts. MongoUpdateRowGenerator hands each value to
 * MongoDmlHelper.appendPlaceholderForUpdate through a DdlBuilder. Values are never quoted or
 * escaped here, so tasks must carry ready shell text such as a quoted string or an ObjectId call.
 */
package com.intellij.database.dialects.mongo.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.mongo.MongoDmlHelper
import com.intellij.database.model.DasTable
import com.intellij.database.script.generator.dml.ColumnsOrderByTask
import com.intellij.database.script.generator.dml.DeleteColumnTask
import com.intellij.database.script.generator.dml.DeleteRowsTask
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.InsertRowsTask
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.script.generator.dml.WhereClauseTask
import com.intellij.database.script.generator.dml.WrapInSelectTask
import com.intellij.database.util.DdlBuilder

/**
 * Base of the Mongo DML generators: each writes Mongo shell text for its task. Field and collection
 * names are quoted; values are written as their string form, verbatim.
 */
abstract class MongoDmlGenerator<TASK : DmlTask<String>>(protected val task: TASK, protected val dbms: Dbms) : DmlGenerator<String, TASK>

/**
 * Backslashes are doubled before quotes are escaped; the other order would double the backslash
 * just added for each quote. For example, the name a"b\c becomes "a\"b\\c".
 */
private fun quote(name: String) = "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

private fun collection(table: DasTable) = "db.getCollection(${quote(table.name)})"

/**
 * zip stops at the shorter list, so surplus columns or values are dropped. Empty lists give {}.
 */
private fun document(columns: List<String>, values: List<Any?>) = columns.zip(values).joinToString(", ", "{", "}") { (column, value) -> "${quote(column)}: $value" }

class MongoWhereClauseGenerator(task: WhereClauseTask, dbms: Dbms) : MongoDmlGenerator<WhereClauseTask>(task, dbms) {
  /**
   * With no columns this is {}, which matches every document.
   */
  override fun generate() = document(task.columns, task.values)
}

/** The sort object that MongoExecutionEnvironmentHelper.getOrderByElements reads back. */
class MongoColumnsOrderByGenerator(task: ColumnsOrderByTask, dbms: Dbms) : MongoDmlGenerator<ColumnsOrderByTask>(task, dbms) {
  override fun generate() = document(task.orders.map { it.value }, task.orders.map { if (it.type == RowSortOrder.Type.ASC) 1 else -1 })
}

/** Mongo runs the query text as it is, as MongoExecutionEnvironmentHelper.generateSelectStatement leaves it. */
class MongoWrapInSelectGenerator(task: WrapInSelectTask, dbms: Dbms) : MongoDmlGenerator<WrapInSelectTask>(task, dbms) {
  override fun generate() = task.queryText
}

class MongoSelectGenerator(task: SelectTask, dbms: Dbms) : MongoDmlGenerator<SelectTask>(task, dbms) {
  override fun generate() = buildString {
    // A missing where becomes find({}). Sort, skip and limit are appended only when set and always
    // in that order, as in db.getCollection("users").find({...}).sort({...}).skip(n).limit(m).
    append(collection(task.table)).append(".find(").append(task.where?.let { MongoWhereClauseGenerator(it, dbms).generate() } ?: "{}").append(")")
    task.orderBy?.let { append(".sort(").append(MongoColumnsOrderByGenerator(it, dbms).generate()).append(")") }
    task.offset?.let { append(".skip($it)") }
    task.limit?.let { append(".limit($it)") }
  }
}

class MongoInsertRowsGenerator(task: InsertRowsTask, dbms: Dbms) : MongoDmlGenerator<InsertRowsTask>(task, dbms) {
  /**
   * Every row is zipped with the same column list, and no rows give insertMany([]).
   */
  override fun generate() = "${collection(task.table)}.insertMany(${task.rows.joinToString(", ", "[", "]") { document(task.columns, it) }})"
}

class MongoDeleteRowsGenerator(task: DeleteRowsTask, dbms: Dbms) : MongoDmlGenerator<DeleteRowsTask>(task, dbms) {
  /**
   * Ids are pasted verbatim into the $in list, so each must already be shell text.
   */
  override fun generate() = "${collection(task.table)}.deleteMany({\"_id\": {\"\$in\": ${task.ids.joinToString(", ", "[", "]")}}})"
}

/** Each value is written through MongoDmlHelper.appendPlaceholderForUpdate. */
class MongoUpdateRowGenerator(task: UpdateRowTask, dbms: Dbms) : MongoDmlGenerator<UpdateRowTask>(task, dbms) {
  override fun generate(): String {
    val helper = MongoDmlHelper(dbms)
    val builder = DdlBuilder().plain("${collection(task.table)}.updateOne({\"_id\": ${task.id}}, {\"\$set\": {")
    // The separator goes before every field but the first, so the fields come out as "a": x, "b":
    // y.
    task.values.forEachIndexed { index, data ->
      builder.plain(if (index == 0) "" else ", ").plain("${quote(data.column.name)}: ")
      helper.appendPlaceholderForUpdate(data, task.table, builder)
    }
    // Closes the $set object and then the update document.
    return builder.plain("}})").text
  }
}

/** Removes the field from every document: the grid helper modifies columns across the collection. */
class MongoDeleteColumnGenerator(task: DeleteColumnTask, dbms: Dbms) : MongoDmlGenerator<DeleteColumnTask>(task, dbms) {
  /**
   * $unset ignores the value, so 1 is only a placeholder. The empty filter makes the update apply
   * to every document.
   */
  override fun generate() = "${collection(task.table)}.updateMany({}, {\"\$unset\": {${quote(task.column)}: 1}})"
}
