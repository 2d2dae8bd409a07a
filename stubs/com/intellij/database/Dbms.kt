// Stand-in for the host API: the database kinds the project names.
package com.intellij.database

class Dbms private constructor(val name: String) {
  fun eq(other: Dbms?): Boolean = this === other

  override fun toString() = name

  companion object {
    @JvmField val UNKNOWN = Dbms("UNKNOWN")
    @JvmField val MONGO = Dbms("MONGO")
    @JvmField val ALL = listOf(UNKNOWN, MONGO)
  }
}
