// Stand-in for the host API: the message bundle, loaded from messages/DatabaseBundle.properties.
package com.intellij.database

import java.text.MessageFormat
import java.util.ResourceBundle

object DatabaseBundle {
  private val bundle = ResourceBundle.getBundle("messages.DatabaseBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
