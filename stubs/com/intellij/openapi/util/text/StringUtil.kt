// Stand-in for the host API: the string helpers the project calls.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun containsIgnoreCase(where: String, what: String): Boolean = where.contains(what, ignoreCase = true)

  @JvmStatic
  fun equalsIgnoreCase(s1: CharSequence?, s2: CharSequence?): Boolean = s1?.toString().equals(s2?.toString(), ignoreCase = true)

  @JvmStatic
  fun nullize(s: String?): String? = if (s.isNullOrEmpty()) null else s
}
