// Stand-in for the host API: a dotted version number.
package com.intellij.database.util

class Version(private vararg val parts: Int) {
  fun isOrGreater(vararg other: Int): Boolean {
    for (i in 0 until maxOf(parts.size, other.size)) {
      val a = parts.getOrElse(i) { 0 }
      val b = other.getOrElse(i) { 0 }
      if (a != b) return a > b
    }
    return true
  }

  override fun toString() = parts.joinToString(".")
}
