// Stand-in for the host API: the query parameters of a connection URL, parsed from and written back to it.
package com.intellij.database.dataSource.url.template

interface ParametersHolder {
  fun getParameter(name: String): String?
}

class MutableParametersHolder(url: String) : ParametersHolder {
  private val base = url.substringBefore('?')
  private val parameters = LinkedHashMap<String, String>()

  init {
    url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
      .forEach { parameters[it.substringBefore('=')] = it.substringAfter('=', "") }
  }

  override fun getParameter(name: String): String? = parameters[name]

  fun setParameter(name: String, value: String) {
    parameters[name] = value
  }

  val url: String
    get() = if (parameters.isEmpty()) base else base + "?" + parameters.entries.joinToString("&") { "${it.key}=${it.value}" }
}
