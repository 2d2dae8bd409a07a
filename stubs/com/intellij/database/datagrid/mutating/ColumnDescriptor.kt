// Stand-in for the host API: what the grid knows of a column.
package com.intellij.database.datagrid.mutating

interface ColumnDescriptor {
  val typeName: String?
}
