// Stand-in for the host API: the base grid and execution-environment helpers a dialect extends.
package com.intellij.database.dialects.base

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCodeFragment
import com.intellij.psi.PsiFile
import com.intellij.sql.psi.SqlElement

open class BaseGridHelper(val dbms: Dbms) {
  open fun getCellLanguage(request: GridCellRequest<GridRow, GridColumn>): Language? = null
  open fun isModifyColumnAcrossCollection(): Boolean = false
  open fun createCellCodeFragment(text: String, project: Project, request: GridCellRequest<GridRow, GridColumn>): PsiCodeFragment? = null
  open fun canMutateColumns(grid: CoreGrid<GridRow, GridColumn>): Boolean = false
  open fun setFilterText(grid: CoreGrid<GridRow, GridColumn>, text: String, caretPosition: Int) = grid.setFilterText(text, caretPosition)
  open fun isMixedTypeColumns(grid: CoreGrid<GridRow, GridColumn>): Boolean = false
}

abstract class BaseExecutionEnvironmentHelper {
  /** The statement the host runs to select the rows of a query. */
  fun getSelectStatement(text: String, sqlElement: SqlElement): String = generateSelectStatement(text, sqlElement)

  protected abstract fun generateSelectStatement(text: String, sqlElement: SqlElement): String
  abstract fun getOrderByElements(fileWithOrderBy: PsiFile): List<RowSortOrder<String>>
  abstract fun getKeepAliveQuery(project: Project, dataSource: LocalDataSource): String
}
