/*
 * Tests the Mongo grid helper and execution environment helper. The example helper filterAfter
 * applies new filter text to an existing one: when the old text is exactly two top-level object
 * literals, only the first is swapped; any other shape is replaced whole. The tests also check
 * which cell types are edited as MongoJS and how cell fragments are parsed. Finally, they read
 * sort specs from a parsed MongoJS file into RowSortOrder lists and check the keep-alive query.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.script.MongoJSLanguage
import com.intellij.openapi.project.Project
import com.intellij.sql.dialects.mongo.js.JSElementTypes
import com.intellij.sql.dialects.mongo.js.MongoJSCodeFragment
import example.filterAfter
import example.sortFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class MongoGridAndEnvironmentTest {
  private val environment = MongoExecutionEnvironmentHelper()

  @Test
  fun filterTextReplacesOnlyTheFirstOfTwoObjectLiterals() {
    // The separator and the second object keep their original text, including a separator with no
    // space.
    assertEquals("{c: 2}, {b: 1}", filterAfter("{a: 1}, {b: 1}", "{c: 2}"))
    // The "}" inside a string literal and the nested array must not be taken as object boundaries.
    assertEquals("{c: 2},{b: {x: [1]}}", filterAfter("{a: {n: \"}\"}},{b: {x: [1]}}", "{c: 2}"))
  }

  @Test
  fun filterTextOfAnotherShapeIsReplacedWhole() {
    // A single object, an object followed by an array, three objects, a parenthesised pair and
    // empty text are all replaced whole.
    for (filter in listOf("{a: 1}", "{a: 1}, [1]", "{a: 1}, {b: 1}, {c: 1}", "({a: 1}, {b: 1})", "")) {
      assertEquals("{c: 2}", filterAfter(filter, "{c: 2}"), filter)
    }
  }

  @Test
  fun objectAndArrayCellsAreEditedAsMongoJS() {
    val helper = MongoGridHelper(Dbms.MONGO)
    // Builds a request for a blank row whose column has the given type name.
    fun request(type: String) = GridCellRequest(GridRow(), GridColumn(type))
    // The type name is matched regardless of case, so "object" and "Array" both get MongoJS, while
    // "String" gets no language.
    assertEquals(MongoJSLanguage, helper.getCellLanguage(request("object")))
    assertEquals(MongoJSLanguage, helper.getCellLanguage(request("Array")))
    assertNull(helper.getCellLanguage(request("String")))
    // Object text is parsed as an object literal expression, but array text yields no fragment.
    val fragment = helper.createCellCodeFragment("{a: [1, 'x']}", Project(), request("Object"))!!
    assertEquals("{a: [1, 'x']}", fragment.text)
    assertEquals(JSElementTypes.OBJECT_LITERAL_EXPRESSION, fragment.firstChild!!.node.elementType)
    assertNull(helper.createCellCodeFragment("[1]", Project(), request("Array")))
  }

  @Test
  fun sortSpecIsReadIntoRowSortOrders() {
    // A value of 1 gives ascending and -1 gives descending, while c: 2 is dropped. Bare and quoted
    // keys are both accepted. The keep-alive query is a ping command.
    assertEquals(listOf(RowSortOrder.asc("a"), RowSortOrder.desc("b")), environment.getOrderByElements(sortFile("({a: 1, \"b\": -1, c: 2})")))
    assertEquals("db.runCommand({ping: 1});", environment.getKeepAliveQuery(Project(), LocalDataSource()))
  }

  @Test
  fun quotedKeysAreDecoded() {
    // Escapes are decoded in both double- and single-quoted keys: \" becomes a quote and \t a tab.
    assertEquals(listOf(RowSortOrder.desc("a\"b"), RowSortOrder.asc("c\td")),
                 environment.getOrderByElements(sortFile("""({"a\"b": -1, 'c\td' : 1})""")))
  }

  @Test
  fun propertiesWithoutAUsableValueAreDropped() {
    // Only numeric values are used: an identifier, the string "1", a shorthand property and a
    // boolean are all dropped. An object written without parentheses is still read.
    assertEquals(listOf(RowSortOrder.asc("e")), environment.getOrderByElements(sortFile("({a: x, b: \"1\", c, d: true, e: 1})")))
    assertEquals(listOf(RowSortOrder.asc("a")), environment.getOrderByElements(sortFile("{a: 1}")))
  }

  @Test
  fun noArgumentListGivesNoOrders() {
    // A fragment parsed as a bare object literal has no argument list, so it gives no orders. An
    // argument list whose only argument is an array gives none either.
    assertEquals(emptyList<RowSortOrder<String>>(),
                 environment.getOrderByElements(MongoJSCodeFragment.create(JSElementTypes.OBJECT_LITERAL_EXPRESSION, Project(), "s.js", "{a: 1}", true)))
    assertEquals(emptyList<RowSortOrder<String>>(), environment.getOrderByElements(sortFile("([1])")))
  }
}
