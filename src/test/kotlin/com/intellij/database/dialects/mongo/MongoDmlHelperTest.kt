/*
 * Tests MongoDmlHelper, which turns DML tasks into Mongo shell text. One test runs every task from
 * example.dmlTasks through generate and compares the results in order. The second result, a sort
 * object, is then parsed back by MongoExecutionEnvironmentHelper to check that it reads as the
 * same sort orders. The remaining tests cover unknown tasks, a select with no options, update
 * values written as given, and which object kinds count as editable.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.util.DdlBuilder
import example.Model
import example.USERS
import example.dmlTasks
import example.sortFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MongoDmlHelperTest {
  private val helper = MongoDmlHelper(Dbms.MONGO)

  @Test
  fun eachTaskKindGeneratesItsStatement() {
    // Generated statements address the collection through getCollection with a quoted name. Only
    // the third expected string uses the db.users dot form.
    val users = "db.getCollection(\"users\")"
    // The expected strings follow the order of dmlTasks(): filter object, sort object, raw query,
    // select with sort, skip and limit, insert, delete by ids, update of one row, and update of
    // all rows.
    assertEquals(listOf("{\"name\": \"Ann\", \"age\": 30}",
                        "{\"name\": 1, \"age\": -1}",
                        "db.users.find({age: {\$gt: 20}})",
                        "$users.find({\"name\": \"Ann\", \"age\": 30}).sort({\"name\": 1, \"age\": -1}).skip(20).limit(10)",
                        "$users.insertMany([{\"name\": \"Ann\", \"age\": 30}, {\"name\": \"Bob\", \"age\": 41}])",
                        "$users.deleteMany({\"_id\": {\"\$in\": [ObjectId(\"65a1\"), ObjectId(\"65a2\")]}})",
                        "$users.updateOne({\"_id\": ObjectId(\"65a1\")}, {\"\$set\": {\"name\": \"Ann Lee\", \"age\": 31}})",
                        "$users.updateMany({}, {\"\$unset\": {\"nickname\": 1}})"),
                 dmlTasks().map { helper.generate(it) })
  }

  @Test
  fun sortObjectIsReadBackAsTheSameOrders() {
    // Index 1 is the task whose output is the sort object {"name": 1, "age": -1}.
    val orderBy = dmlTasks()[1]
    // The sort text is wrapped in parentheses so it parses as an argument list; 1 reads back as
    // ASC and -1 as DESC.
    assertEquals("[RowSortOrder(value=name, type=ASC), RowSortOrder(value=age, type=DESC)]",
                 MongoExecutionEnvironmentHelper().getOrderByElements(sortFile("(${helper.generate(orderBy)})")).toString())
  }

  @Test
  fun unsupportedTaskThrows() {
    // An anonymous DmlTask of no known kind is rejected by generate with
    // UnsupportedOperationException.
    assertThrows(UnsupportedOperationException::class.java) { helper.generate(object : DmlTask<String> {}) }
  }

  @Test
  fun selectWithoutSortSkipOrLimit() {
    // With null filter, sort, skip and limit, find gets an empty object and no chained calls.
    assertEquals("db.getCollection(\"users\").find({})", helper.generate(SelectTask(USERS, null, null, null, null)))
  }

  @Test
  fun updateValuesAreWrittenVerbatim() {
    val builder = DdlBuilder()
    // A null value writes the literal text null, and the method returns false.
    assertFalse(helper.appendPlaceholderForUpdate(ColumnQueryData(Model("n", ObjectKind.COLUMN), null), USERS, builder))
    assertEquals("null", builder.text)
    val data = listOf(ColumnQueryData(Model("a\"b", ObjectKind.COLUMN), "NumberLong(\"9\")"))
    // The column name a"b is escaped as a JSON string key, the value NumberLong("9") is pasted
    // unchanged, and the row id 7 becomes the _id filter.
    assertEquals("db.getCollection(\"users\").updateOne({\"_id\": 7}, {\"\$set\": {\"a\\\"b\": NumberLong(\"9\")}})",
                 helper.generate(UpdateRowTask(USERS, 7, data)))
  }

  @Test
  fun onlyTablesAreEditable() {
    // Only TABLE is editable; VIEW and a null kind are not.
    assertTrue(helper.isEditableTable(ObjectKind.TABLE, null))
    assertFalse(helper.isEditableTable(ObjectKind.VIEW, null))
    assertFalse(helper.isEditableTable(null, null))
  }
}
