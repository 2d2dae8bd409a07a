// Stand-in for the host API: connection-property and dbms helpers.
package com.intellij.database.util

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseDriver
import java.util.Properties

object DbImplUtilCore {
  @JvmStatic
  fun putOrRemove(properties: Properties, key: String, value: String?) {
    if (value == null) properties.remove(key) else properties[key] = value
  }

  /** The dbms whose name the driver class contains, ignoring case; UNKNOWN otherwise. */
  @JvmStatic
  fun getDbms(driver: DatabaseDriver?): Dbms {
    val driverClass = driver?.driverClass ?: return Dbms.UNKNOWN
    return Dbms.ALL.firstOrNull { it !== Dbms.UNKNOWN && driverClass.contains(it.name, ignoreCase = true) } ?: Dbms.UNKNOWN
  }
}

/** Stand-in for the host API: collects the text of a generated statement. */
class DdlBuilder {
  private val builder = StringBuilder()

  fun plain(text: String): DdlBuilder = apply { builder.append(text) }

  val text: String get() = builder.toString()
}
