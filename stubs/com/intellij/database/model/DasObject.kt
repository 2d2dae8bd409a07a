// Stand-in for the host API: model objects and their kinds.
package com.intellij.database.model

enum class ObjectKind { TABLE, VIEW, COLUMN }

interface DasObject {
  val name: String
  val kind: ObjectKind
}

interface DasTable : DasObject

object ModelHelper {
  enum class ObjectKindVariant { DEFAULT }
}
