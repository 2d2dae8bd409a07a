/*
 * Substring checks for spotting a MongoDB SRV URL and a driver whose class name contains
 * "com.dbschema".
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.openapi.util.text.StringUtil

class MongoUtils {
  companion object {

    fun isMongoDBSRV(url: String?) =
      url != null && url.contains("mongodb+srv")

    fun isMongo(driver: DatabaseDriver?): Boolean {
      val driverClass = getDriverClass(driver)
      // A null driver or a null class name gives false; the match ignores case.
      return driverClass != null && StringUtil.containsIgnoreCase(driverClass, "com.dbschema")
    }

    private fun getDriverClass(driver: DatabaseDriver?): String? {
      return driver?.driverClass
    }
  }
}
