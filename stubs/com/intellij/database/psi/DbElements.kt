// Stand-in for the host API: database objects a reference resolves to; a namespace holds its tables.
package com.intellij.database.psi

import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType

private val DB_ELEMENT = IElementType("DB_ELEMENT")

class DbNamespace(val name: String, vararg tables: DbTable) : TreeElement(DB_ELEMENT, null, tables.toList())

class DbTable(val name: String) : TreeElement(DB_ELEMENT, name, emptyList())
