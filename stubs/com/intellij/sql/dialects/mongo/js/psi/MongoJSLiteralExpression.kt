// Stand-in for the host API: a MongoJS literal, whose first child is its token.
package com.intellij.sql.dialects.mongo.js.psi

import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.sql.dialects.mongo.js.JSElementTypes

class MongoJSLiteralExpression(children: List<TreeElement>) : TreeElement(JSElementTypes.LITERAL_EXPRESSION, null, children)
