package com.intellij.database.dialects.mongo.translator.tree_creator

import com.intellij.database.dialects.mongo.translator.tree.MongoRoot
import com.intellij.sql.psi.SqlElement

/**
 * Turns a parsed query into a Mongo query tree.
 */
interface MongoTreeCreator {
  /**
   * root is the whole parsed query, such as a SqlQueryExpression.
   */
  fun createTree(root: SqlElement): MongoRoot
}
