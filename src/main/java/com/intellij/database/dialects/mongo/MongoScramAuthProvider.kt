/*
 * Shared base for the SCRAM-SHA-1 and SCRAM-SHA-256 MongoDB logins, which differ only in the
 * mechanism name and display label. It adds an `authSource` setting on top of user and password.
 * That setting is stored as an additional property, and at connect time it is copied into the
 * connection properties.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DatabaseAuthParameterBuilderHelper
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.util.text.StringUtil

internal abstract class MongoScramAuthProvider(authMechanism: String) : MongoDatabaseCredentialsAuthProvider(authMechanism) {

  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean {
    // The inherited interception runs first, and `authSource` is then applied on top of whatever
    // properties it set.
    super.interceptConnection(proto, silent)
    // `nullize` turns an empty `authSource` into null, so a blank field is passed as null rather
    // than as an empty string.
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "authSource", StringUtil.nullize(proto.connectionPoint.getAdditionalProperty("authSource")))
    return true
  }

  override fun getAuthParams(config: DatabaseConnectionConfig): List<DatabaseAuthProviderParam<*>> {
    return DatabaseAuthProviderParam.buildParams {
      userParam()
      passwordParam()
      // The key "authSource" here must match the property name read in `interceptConnection`.
      textParam(
        getKey = "authSource",
        display = DatabaseBundle.message("MongoDB.auth.source"),
        serializer = DatabaseAuthParameterBuilderHelper.additionalPropertySerializer("authSource"),
        storageHandler = mongoUrlAuthPropHandler("authSource")
      )
    }
  }

}

/**
 * Passes the SCRAM-SHA-1 mechanism name to the base class.
 */
internal class MongoScramSha1AuthProvider : MongoScramAuthProvider("SCRAM-SHA-1") {
  override fun getDisplayName() = DatabaseBundle.message("MongoDB.auth.scram.sha1")
}

/**
 * Passes the SCRAM-SHA-256 mechanism name to the base class.
 */
internal class MongoScramSha256AuthProvider : MongoScramAuthProvider("SCRAM-SHA-256") {
  override fun getDisplayName() = DatabaseBundle.message("MongoDB.auth.scram.sha256")
}
