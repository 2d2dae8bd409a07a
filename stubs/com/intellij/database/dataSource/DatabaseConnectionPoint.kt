// Stand-in for the host API: a data source's connection point, its driver and the connection config.
package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.util.Version

class DatabaseConnectionPoint(private val dbms: Dbms, private val driver: DatabaseDriver, var url: String) {
  var user: String? = null
  var password: String? = null
  private val additionalProperties = LinkedHashMap<String, String>()

  fun getDbms(): Dbms = dbms
  fun getDatabaseDriver(): DatabaseDriver = driver
  fun getAdditionalProperty(key: String): String? = additionalProperties[key]

  fun setAdditionalProperty(key: String, value: String?) {
    if (value == null) additionalProperties.remove(key) else additionalProperties[key] = value
  }
}

class DatabaseDriver(val driverClass: String?, private val artifacts: List<ArtifactRef> = emptyList()) {
  fun getArtifacts(): List<ArtifactRef> = artifacts

  class ArtifactRef(private val version: Version?) {
    fun getArtifactVersion(): Version? = version
  }
}

class DatabaseConnectionConfig
class LocalDataSource
