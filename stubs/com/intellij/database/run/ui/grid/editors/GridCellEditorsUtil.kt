// Stand-in for the host API: cell editor helpers.
package com.intellij.database.run.ui.grid.editors

import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow

object GridCellEditorsUtil {
  /** The type name of the cell's column. */
  @JvmStatic
  fun guessTypeNameForEditing(request: GridCellRequest<GridRow, GridColumn>): String = request.column.typeName
}
