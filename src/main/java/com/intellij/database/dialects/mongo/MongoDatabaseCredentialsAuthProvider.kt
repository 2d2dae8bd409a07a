package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseAuthProvider.ApplicabilityLevel
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.util.DbImplUtilCore

/**
 * Base for providers that sign in with the point's user and password under the given mechanism.
 */
abstract class MongoDatabaseCredentialsAuthProvider(private val authMechanism: String) : DatabaseAuthProvider {
  /**
   * The id embeds the mechanism: a base built with "PLAIN" has id "MongoDB.PLAIN".
   */
  override fun getId() = "MongoDB.$authMechanism"

  override fun getApplicability(point: DatabaseConnectionPoint, level: ApplicabilityLevel): ApplicabilityLevel.Result =
    getMongoApplicability(point, level, authMechanism)

  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean {
    // Sets the mechanism plus the point's user and password as connection properties; the method
    // always answers true.
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "authMechanism", authMechanism)
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "user", proto.connectionPoint.user)
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "password", proto.connectionPoint.password)
    return true
  }

  override fun getAuthParams(config: DatabaseConnectionConfig): List<DatabaseAuthProviderParam<*>> {
    // Only user and password parameters; the mechanism is fixed by the class.
    return DatabaseAuthProviderParam.buildParams {
      userParam()
      passwordParam()
    }
  }
}

/**
 * Not applicable outside MongoDB; the strongest result when the URL's authMechanism names this
 * mechanism, so the provider is offered first for the URLs it writes.
 */
fun getMongoApplicability(point: DatabaseConnectionPoint, level: ApplicabilityLevel, authMechanism: String): ApplicabilityLevel.Result =
  when {
    // Anything but MongoDB is NOT_APPLICABLE, whatever the URL says.
    !point.getDbms().eq(Dbms.MONGO) -> ApplicabilityLevel.Result.NOT_APPLICABLE
    // Exact, case-sensitive match: authMechanism=GSSAPI gives DEFAULT only to a provider built
    // with "GSSAPI"; other providers, and URLs naming no mechanism, get APPLICABLE.
    MutableParametersHolder(point.url).getParameter("authMechanism") == authMechanism -> ApplicabilityLevel.Result.DEFAULT
    else -> ApplicabilityLevel.Result.APPLICABLE
  }
