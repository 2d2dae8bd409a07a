// Stand-in for the host API: a dialect's DML helper and the tasks the host hands it. Values are
// shell text, as the host gives them.
package com.intellij.database.script.generator.dml

import com.intellij.database.datagrid.AutoValueDescriptor
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version

interface DmlHelper {
  fun getSupportsInsertDefaultValues(): Boolean
  fun getNeedAliasInDeleteStatement(): Boolean
  fun getNeedAliasInUpdateStatement(): Boolean
  fun getHideRowId(): Boolean
  fun hasRowId(table: DasTable, version: Version?): Boolean
  fun <OUT> generate(task: DmlTask<out OUT>): OUT
  fun supportsOffset(table: DasObject?): Boolean
  fun isEditableTable(kind: ObjectKind?, variant: ModelHelper.ObjectKindVariant?): Boolean
  fun appendPlaceholderForInsert(d: AutoValueDescriptor, table: DasObject, builder: DdlBuilder, forcePlaceholderForDefaults: Boolean)
  fun appendPlaceholderForUpdate(data: ColumnQueryData, table: DasObject, builder: DdlBuilder): Boolean
  fun supportsExpressionValues(): Boolean
}

interface DmlTask<OUT>

class WhereClauseTask(val table: DasTable, val columns: List<String>, val values: List<Any?>) : DmlTask<String>
class ColumnsOrderByTask(val table: DasTable, val orders: List<RowSortOrder<String>>) : DmlTask<String>
class WrapInSelectTask(val table: DasTable, val queryText: String) : DmlTask<String>
class SelectTask(val table: DasTable, val where: WhereClauseTask?, val orderBy: ColumnsOrderByTask?, val offset: Int?, val limit: Int?) : DmlTask<String>
class InsertRowsTask(val table: DasTable, val columns: List<String>, val rows: List<List<Any?>>) : DmlTask<String>
class DeleteRowsTask(val table: DasTable, val ids: List<Any?>) : DmlTask<String>
class UpdateRowTask(val table: DasTable, val id: Any?, val values: List<ColumnQueryData>) : DmlTask<String>
class DeleteColumnTask(val table: DasTable, val column: String) : DmlTask<String>
