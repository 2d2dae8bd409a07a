// Stand-in for the host API: SQL PSI implementation classes and helpers.
package com.intellij.sql.psi.impl

import com.intellij.psi.PsiElement
import com.intellij.sql.psi.SqlBinaryExpression
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlLiteralExpression
import com.intellij.sql.psi.listed

/** A resolved reference's target, with the element that qualifies it, such as a column's table alias. */
class SqlResolveResultImpl(val element: PsiElement?, val qualifier: PsiElement?)

/** A collection literal such as [1, 2]. */
class SqlCollectionLiteralExpressionImpl(vararg items: SqlElement) :
  SqlLiteralExpression(listed("[", items, "]"), null, false)

/** A named argument, name => value. */
class SqlNamedParameterValueExpression(vararg parts: Any) : SqlBinaryExpression(*parts)

object SqlImplUtil {
  /** The element and its ancestors that are SQL elements, nearest first. */
  @JvmStatic
  fun sqlParents(element: PsiElement?): Sequence<SqlElement> = generateSequence(element) { it.parent }.filterIsInstance<SqlElement>()
}
