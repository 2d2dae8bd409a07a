// Stand-in for the host API: a column's value in a row being changed.
package com.intellij.database.datagrid.mutating

import com.intellij.database.model.DasObject

class ColumnQueryData(val column: DasObject, val `object`: Any?)
