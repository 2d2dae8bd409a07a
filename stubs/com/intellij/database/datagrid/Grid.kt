// Stand-in for the host API: the result grid, its rows, columns, cell requests and sort orders.
package com.intellij.database.datagrid

import com.intellij.openapi.project.Project

open class GridRow
open class GridColumn(val typeName: String)

class GridCellRequest<Row, Column>(row: Row, val column: Column)

class CoreGrid<Row, Column>(val project: Project, filterText: String) {
  var filterText: String = filterText
    private set

  /** The stand-in has no editor, so the caret position is not kept. */
  fun setFilterText(text: String, caretPosition: Int) {
    filterText = text
  }
}

data class RowSortOrder<T>(val value: T, val type: Type) {
  enum class Type { ASC, DESC }

  companion object {
    @JvmStatic fun <T> asc(value: T) = RowSortOrder(value, Type.ASC)
    @JvmStatic fun <T> desc(value: T) = RowSortOrder(value, Type.DESC)
  }
}

/** Stand-in for the host API: describes a value the database generates. */
class AutoValueDescriptor
