package com.intellij.database.dialects.mongo

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DatabaseAuthParameterBuilderHelper
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.util.DbImplUtilCore

/**
 * Authenticates with the MONGODB-AWS mechanism using user, password and an optional session token.
 */
class MongoAWSAuthProvider : MongoDatabaseCredentialsAuthProvider("MONGODB-AWS") {
  override fun getDisplayName() = DatabaseBundle.message("MongoDB.auth.AWS")

  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean {
    super.interceptConnection(proto, silent)
    // The session token is copied from the data source's additional properties into the connection
    // properties under the same key that the serializer in getAuthParams writes.
    DbImplUtilCore.putOrRemove(proto.connectionProperties, "AWS_SESSION_TOKEN",
                               proto.connectionPoint.getAdditionalProperty("AWS_SESSION_TOKEN"))
    return true
  }
  
  override fun getAuthParams(config: DatabaseConnectionConfig): List<DatabaseAuthProviderParam<*>> {
    return DatabaseAuthProviderParam.buildParams {
      userParam(displayName = DatabaseBundle.message("MongoDB.database.auth.user.label"))
      passwordParam(displayName = DatabaseBundle.message("MongoDB.database.auth.password.label"))
      
      // The token is stored as an additional property, read from authMechanismProperties in the
      // URL, and only stripped from the URL when writing back.
      textParam("AWS_SESSION_TOKEN", 
                DatabaseBundle.message("MongoDB.auth.session.token"),
                serializer = DatabaseAuthParameterBuilderHelper.additionalPropertySerializer("AWS_SESSION_TOKEN"),
                storageHandler = mongoUrlAuthPropHandler("AWS_SESSION_TOKEN"))
    }
  }
}
