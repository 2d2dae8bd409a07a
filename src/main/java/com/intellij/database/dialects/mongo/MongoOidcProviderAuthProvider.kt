/*
 * Offers MongoDB OIDC login only when the data source is MongoDB and its driver is recent enough.
 * `getApplicability` first runs that gate and then falls through to the shared Mongo check. At
 * connect time it sets `authMechanism` to `MONGODB-OIDC`.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseAuthProvider.ApplicabilityLevel
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.Version
import org.jetbrains.annotations.Nls

private const val OIDC_AUTH_MECHANISM: String = "MONGODB-OIDC"

class MongoOidcProviderAuthProvider : DatabaseAuthProvider {

  override fun getId(): String {
    return "MongoDB.MONGODB-OIDC"
  }

  override fun getDisplayName(): @Nls String {
    return DatabaseBundle.message("MongoDB.auth.oidc")
  }

  override fun getApplicability(point: DatabaseConnectionPoint, level: ApplicabilityLevel): ApplicabilityLevel.Result {
    // An unsupported point returns `NOT_APPLICABLE` before the shared check runs.
    if (!supportsMongoOidcProvider(point)) return ApplicabilityLevel.Result.NOT_APPLICABLE

    return getMongoApplicability(point, level, OIDC_AUTH_MECHANISM)
  }

  fun supportsMongoOidcProvider(point: DatabaseConnectionPoint): Boolean {
    // When the point's own DBMS is `UNKNOWN`, the DBMS is derived from its driver instead.
    val dbms = point.getDbms().takeUnless { it.eq(Dbms.UNKNOWN) } ?: DbImplUtilCore.getDbms(point.getDatabaseDriver())
    if (!dbms.eq(Dbms.MONGO)) return false
    // Only the first driver artifact is examined; a driver with no artifacts also reaches the
    // `return true` below.
    val ref = point.getDatabaseDriver().getArtifacts().firstOrNull()
    // a driver artifact without a known version is assumed to support OIDC
    val driverVersion: Version = ref?.getArtifactVersion()
                                 ?: return true

    // For example, an artifact at version 1.22 yields false, while 1.23 or any later version
    // yields true.
    return driverVersion.isOrGreater(1, 23)
  }

  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean {
    // Uses the same constant as the applicability check so the two cannot drift apart.
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "authMechanism", OIDC_AUTH_MECHANISM)
    return true
  }
}
