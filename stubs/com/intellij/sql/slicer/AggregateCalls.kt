// Stand-in for the host API: tells an aggregate call by its function's name.
package com.intellij.sql.slicer

import com.intellij.sql.psi.SqlFunctionCallExpression

private val AGGREGATE_FUNCTIONS = setOf("COUNT", "SUM", "AVG", "MIN", "MAX")

fun isAggregateCall(call: SqlFunctionCallExpression): Boolean = call.nameElement?.name?.uppercase() in AGGREGATE_FUNCTIONS
