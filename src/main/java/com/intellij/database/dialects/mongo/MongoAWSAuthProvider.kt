/*
 * Defines a MongoDB auth provider using the MONGODB-AWS mechanism, plus helpers for reading and
 * stripping entries in the URL's authMechanismProperties parameter. That parameter holds
 * comma-separated KEY:value pairs. The provider exposes user, password and an AWS session token
 * field. The token is read from the URL through mongoUrlAuthPropHandler, stored as an additional
 * property, and copied into the connection properties when a connection is opened.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DatabaseAuthParameterBuilderHelper
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import com.intellij.database.util.DbImplUtilCore

private const val AUTH_MECHANISM_PROPERTIES = "authMechanismProperties"
private const val AWS_SESSION_TOKEN = "AWS_SESSION_TOKEN"

class MongoAWSAuthProvider : MongoDatabaseCredentialsAuthProvider("MONGODB-AWS") {
  override fun getDisplayName() = DatabaseBundle.message("MongoDB.auth.AWS")

  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean {
    super.interceptConnection(proto, silent)
    // Runs after the base interception, so the session token held as an additional property is put
    // into the driver properties under the same key, or handled by putOrRemove when the connection
    // point has none.
    DbImplUtilCore.putOrRemove(proto.connectionProperties, AWS_SESSION_TOKEN,
                               proto.connectionPoint.getAdditionalProperty(AWS_SESSION_TOKEN))
    return true
  }
  
  override fun getAuthParams(config: DatabaseConnectionConfig): List<DatabaseAuthProviderParam<*>> {
    return DatabaseAuthProviderParam.buildParams {
      userParam(displayName = DatabaseBundle.message("MongoDB.database.auth.user.label"))
      passwordParam(displayName = DatabaseBundle.message("MongoDB.database.auth.password.label"))
      
      // Session token field: its value is serialized as an additional property, while the URL
      // handler only reads it from authMechanismProperties and strips it from there.
      textParam(AWS_SESSION_TOKEN, 
                DatabaseBundle.message("MongoDB.auth.session.token"),
                serializer = DatabaseAuthParameterBuilderHelper.additionalPropertySerializer(AWS_SESSION_TOKEN),
                storageHandler = mongoUrlAuthPropHandler(AWS_SESSION_TOKEN))
    }
  }
}

/**
 * Returns the value of the first pair whose key equals key, or null when the parameter is null,
 * empty or has no such pair; e.g. "AWS_SESSION_TOKEN:abc,X:y" with key AWS_SESSION_TOKEN yields
 * "abc".
 */
fun extractAuthProperty(holder: ParametersHolder, key: String): String? {
  val authProperties = holder.getParameter(AUTH_MECHANISM_PROPERTIES)
  return if (authProperties.isNullOrEmpty()) null else authProperties
    .splitToSequence(",")
    .mapNotNull {
      // Splits at the first colon only, so a value may itself contain colons; entries without a
      // colon are skipped.
      val index = it.indexOf(":")
      if (index == -1) null else if (it.substring(0, index) == key) it.substring(index + 1) else null
    }
    .firstOrNull()
}

/**
 * Rewrites authMechanismProperties without the pairs whose key is in toRemove; e.g. "A:1,B:2" with
 * [A] becomes "B:2", and removing every pair leaves an empty string rather than dropping the
 * parameter.
 */
fun filterAuthProperties(model: MutableParametersHolder, toRemove: List<String>) {
  val authProperties = model.getParameter(AUTH_MECHANISM_PROPERTIES) ?: return
  if (authProperties.isEmpty()) return

  val updatedProps = authProperties
    .splitToSequence(",")
    .filterNot { if (it.contains(":")) toRemove.contains(it.substring(0, it.indexOf(":"))) else false }
    .joinToString(",")
  model.setParameter(AUTH_MECHANISM_PROPERTIES, updatedProps)
}

fun mongoUrlAuthPropHandler(prop: String): DatabaseAuthParameterBuilderHelper.UrlHandler<String?> {
  return object : DatabaseAuthParameterBuilderHelper.UrlHandler<String?> {
    override fun fromUrl(holder: ParametersHolder): String? {
      return extractAuthProperty(holder, prop)
    }

    // only strips the property from the URL; the value itself is not written back
    override fun toUrl(v: String?, model: MutableParametersHolder) {
      filterAuthProperties(model, listOf(prop))
    }

  }
}
