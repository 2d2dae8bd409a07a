/*
 * Supplies MongoDB-specific answers to the generic DML helper and turns DML tasks into script
 * text. generate picks a Mongo generator by the task's runtime type, runs it, and throws
 * UnsupportedOperationException for any task type without one. The remaining overrides are fixed
 * flags. They report no default-value inserts, no statement aliases, no row ids and no expression
 * values, and they allow offsets and editing only for objects of kind TABLE. Update placeholders
 * are rendered inline as the value's text rather than as bind markers.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.datagrid.AutoValueDescriptor
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoColumnsOrderByGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoDeleteColumnGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoDeleteRowsGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoInsertRowsGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoSelectGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoUpdateRowGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoWhereClauseGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoWrapInSelectGenerator
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.dml.ColumnsOrderByTask
import com.intellij.database.script.generator.dml.DeleteColumnTask
import com.intellij.database.script.generator.dml.DeleteRowsTask
import com.intellij.database.script.generator.dml.DmlHelper
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.InsertRowsTask
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.script.generator.dml.WhereClauseTask
import com.intellij.database.script.generator.dml.WrapInSelectTask
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version

class MongoDmlHelper(private val dbms: Dbms) : DmlHelper {
  override fun getSupportsInsertDefaultValues(): Boolean = false
  override fun getNeedAliasInDeleteStatement(): Boolean = false
  override fun getNeedAliasInUpdateStatement(): Boolean = false
  override fun getHideRowId(): Boolean = false
  override fun hasRowId(table: DasTable, version: Version?): Boolean = false

  /**
   * A task with no matching generator fails here instead of producing partial output.
   */
  override fun <OUT> generate(task: DmlTask<out OUT>): OUT =
    (getGenerator(task) ?: throw UnsupportedOperationException("Task is not supported $task")).generate()

  @Suppress("UNCHECKED_CAST")
  private fun <OUT> getGenerator(task: DmlTask<out OUT>): DmlGenerator<OUT, DmlTask<OUT>>? {
    return when (task) {
      is WhereClauseTask -> MongoWhereClauseGenerator(task, dbms)
      is ColumnsOrderByTask -> MongoColumnsOrderByGenerator(task, dbms)
      is WrapInSelectTask -> MongoWrapInSelectGenerator(task, dbms)
      is SelectTask -> MongoSelectGenerator(task, dbms)
      is InsertRowsTask -> MongoInsertRowsGenerator(task, dbms)
      is DeleteRowsTask -> MongoDeleteRowsGenerator(task, dbms)
      is UpdateRowTask -> MongoUpdateRowGenerator(task, dbms)
      is DeleteColumnTask -> MongoDeleteColumnGenerator(task, dbms)
      else -> null
    } as DmlGenerator<OUT, DmlTask<OUT>>?
  }

  /**
   * Offsets are reported as supported for every object, including a null one.
   */
  override fun supportsOffset(table: DasObject?) = true
  override fun isEditableTable(kind: ObjectKind?, variant: ModelHelper.ObjectKindVariant?) = kind == ObjectKind.TABLE

  /**
   * Intentionally writes nothing, matching getSupportsInsertDefaultValues returning false.
   */
  override fun appendPlaceholderForInsert(d: AutoValueDescriptor,
                                          table: DasObject,
                                          builder: DdlBuilder,
                                          forcePlaceholderForDefaults: Boolean) {
  }

  /**
   * Appends the value's string form directly to the builder and returns false, so no placeholder
   * is emitted for the update value.
   */
  override fun appendPlaceholderForUpdate(data: ColumnQueryData, table: DasObject, builder: DdlBuilder) = builder.plain("${data.`object`}").let { false }
  override fun supportsExpressionValues(): Boolean = false
}
