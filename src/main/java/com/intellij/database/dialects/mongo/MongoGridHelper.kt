/*
 * Adapts the data grid to MongoDB documents. Cells whose guessed type name is Object or Array are
 * edited as Mongo JavaScript. Only Object cells get a code fragment, parsed as an object literal.
 * Columns may hold mixed types and may be changed across the whole collection. When filter text is
 * set, the current filter is parsed as a call argument list, and a second object-literal argument
 * already present is preserved.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.dialects.base.BaseGridHelper
import com.intellij.database.run.ui.grid.editors.GridCellEditorsUtil
import com.intellij.database.script.MongoJSLanguage
import com.intellij.lang.Language
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiCodeFragment
import com.intellij.psi.SyntaxTraverser
import com.intellij.sql.dialects.mongo.js.JSElementTypes
import com.intellij.sql.dialects.mongo.js.MongoJSCodeFragment
import com.intellij.sql.dialects.mongo.js.MongoJSParser
import com.intellij.sql.dialects.mongo.js.MongoJSParserDefinition

class MongoGridHelper(dbms: Dbms) : BaseGridHelper(dbms) {
  /**
   * Type names are compared case-insensitively through the two extension properties below; any
   * other type gets no special language.
   */
  override fun getCellLanguage(request: GridCellRequest<GridRow, GridColumn>): Language? =
    if (request.isArrayCell || request.isObjectCell) MongoJSLanguage else null

  override fun isModifyColumnAcrossCollection(): Boolean = true

  override fun createCellCodeFragment(text: String,
                                      project: Project,
                                      request: GridCellRequest<GridRow, GridColumn>): PsiCodeFragment? {
    return when {
      // Array cells get the language but no fragment, so only object literals are parsed here;
      // "dummy.js" serves only as the fragment's file name.
      request.isObjectCell -> MongoJSCodeFragment.create(
        JSElementTypes.OBJECT_LITERAL_EXPRESSION, project, "dummy.js", text, true)
      else -> null
    }
  }

  override fun canMutateColumns(grid: CoreGrid<GridRow, GridColumn>) = true

  private val GridCellRequest<GridRow, GridColumn>.isObjectCell: Boolean
    get() = StringUtil.equalsIgnoreCase(GridCellEditorsUtil.guessTypeNameForEditing(this), "Object")

  private val GridCellRequest<GridRow, GridColumn>.isArrayCell: Boolean
    get() = StringUtil.equalsIgnoreCase(GridCellEditorsUtil.guessTypeNameForEditing(this), "Array")

  // when the current filter has two object literals, the new text replaces only the first one
  override fun setFilterText(grid: CoreGrid<GridRow, GridColumn>, text: String, caretPosition: Int) {
    val parserDefinition = MongoJSParserDefinition()
    val project = grid.project
    // Parses the grid's current filter text, not the new text, with a light PSI builder so no PSI
    // tree is built for the check.
    val builder = PsiBuilderImpl(project, null, parserDefinition, parserDefinition.createLexer(project), null, grid.filterText, null, null)
    MongoJSParser(builder).parseJS(JSElementTypes.ARGUMENT_LIST)
    val traverser = SyntaxTraverser.lightTraverser(builder)
    val list = traverser.children(traverser.root).toList()
    val api = traverser.api

    // Matches exactly three top-level children: object literal, comma, object literal. Any other
    // shape, including a single literal, falls through to a plain replace.
    if (list.size == 3
        && api.typeOf(list[0]) == JSElementTypes.OBJECT_LITERAL_EXPRESSION
        && api.typeOf(list[1]) == JSElementTypes.COMMA
        && api.typeOf(list[2]) == JSElementTypes.OBJECT_LITERAL_EXPRESSION) {
      // Keeps everything from the end of the first literal, including the comma, and prefixes the
      // new text; e.g. filter "{a: 1}, {b: 1}" with text "{c: 2}" becomes "{c: 2}, {b: 1}". The
      // caret is passed through unchanged, and since the new text comes first, offsets within it
      // stay valid.
      grid.setFilterText(text + grid.filterText.substring(api.rangeOf(list[0]).endOffset), caretPosition)
    }
    else {
      grid.setFilterText(text, caretPosition)
    }
  }

  override fun isMixedTypeColumns(grid: CoreGrid<GridRow, GridColumn>) = true
}
