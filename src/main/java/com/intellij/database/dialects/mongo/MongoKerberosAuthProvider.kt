/*
 * Offers Kerberos (GSSAPI) login for MongoDB data sources. Whether it applies is decided by the
 * shared Mongo check with the mechanism name "GSSAPI". At connect time it only sets the
 * `authMechanism` connection property. The form exposes a principal plus three settings, each
 * saved under the same key as an additional property and in the connection URL.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DatabaseAuthParameterBuilderHelper
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseAuthProvider.ApplicabilityLevel
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.util.DbImplUtilCore

class MongoKerberosAuthProvider : DatabaseAuthProvider {
  override fun getId() = "MongoDB.GSSAPI"
  override fun getDisplayName() = DatabaseBundle.message("MongoDB.auth.kerberos")

  override fun getApplicability(point: DatabaseConnectionPoint,
                                level: ApplicabilityLevel): ApplicabilityLevel.Result {
    // Passing "GSSAPI" keeps this check tied to the same mechanism string that
    // `interceptConnection` writes.
    return getMongoApplicability(point, level, "GSSAPI")
  }

  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection,
                                           silent: Boolean): Boolean {
    // The mechanism is a fixed literal, so every connection through this provider gets
    // `authMechanism=GSSAPI`; returning true lets the connection proceed.
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "authMechanism", "GSSAPI")
    return true
  }

  override fun getAuthParams(config: DatabaseConnectionConfig): List<DatabaseAuthProviderParam<*>> {
    return DatabaseAuthProviderParam.buildParams {
      userParam(displayName = DatabaseBundle.message("MongoDB.auth.kerberos.principal"))
      // Each key appears three times, in `getKey`, the serializer and the storage handler, so
      // renaming one without the others would split where the value is read and where it is
      // written.
      textParam(getKey =  "SERVICE_NAME",
                display = DatabaseBundle.message("MongoDB.auth.kerberos.service.name"),
                serializer = DatabaseAuthParameterBuilderHelper.additionalPropertySerializer("SERVICE_NAME"),
                storageHandler = mongoUrlAuthPropHandler("SERVICE_NAME"))
      textParam(getKey =  "SERVICE_REALM",
                display = DatabaseBundle.message("MongoDB.auth.kerberos.service.realm"),
                serializer = DatabaseAuthParameterBuilderHelper.additionalPropertySerializer("SERVICE_REALM"),
                storageHandler = mongoUrlAuthPropHandler("SERVICE_REALM")
      )
      // The flag reuses the string-based serializer and URL handler through `adapt` with `false`,
      // which lets a boolean setting share the same storage as the text settings.
      booleanParam(getKey = "CANONICALIZE_HOST_NAME",
                   display = DatabaseBundle.message("MongoDB.auth.kerberos.canonicalize.host.name"),
                   serializer = DatabaseAuthParameterBuilderHelper.adapt(DatabaseAuthParameterBuilderHelper.additionalPropertySerializer("CANONICALIZE_HOST_NAME"), false),
                   storageHandler = DatabaseAuthParameterBuilderHelper.adapt(mongoUrlAuthPropHandler("CANONICALIZE_HOST_NAME"), false))
    }
  }
}
