// Stand-in for the host API: authentication providers, their parameters and the connection being set up.
package com.intellij.database.dataSource

import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import java.util.Properties

interface DatabaseAuthProvider {
  fun getId(): String
  fun getDisplayName(): String
  fun getApplicability(point: DatabaseConnectionPoint, level: ApplicabilityLevel): ApplicabilityLevel.Result
  suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean
  fun getAuthParams(config: DatabaseConnectionConfig): List<DatabaseAuthProviderParam<*>> = emptyList()

  enum class ApplicabilityLevel {
    ANY;

    /** Ordered from weakest to strongest. */
    enum class Result { NOT_APPLICABLE, APPLICABLE, DEFAULT }
  }
}

interface DatabaseConnectionInterceptor {
  class ProtoConnection(val connectionPoint: DatabaseConnectionPoint, val connectionProperties: Properties = Properties())
}

class DatabaseAuthProviderParam<T>(val key: String,
                                   val displayName: String,
                                   val serializer: DatabaseAuthParameterBuilderHelper.Serializer<T>,
                                   val storageHandler: DatabaseAuthParameterBuilderHelper.UrlHandler<T>?) {
  class Builder {
    internal val params = ArrayList<DatabaseAuthProviderParam<*>>()

    fun userParam(displayName: String = "User") {
      params += DatabaseAuthProviderParam("user", displayName, pointSerializer({ it.user }, { p, v -> p.user = v }), null)
    }

    fun passwordParam(displayName: String = "Password") {
      params += DatabaseAuthProviderParam("password", displayName, pointSerializer({ it.password }, { p, v -> p.password = v }), null)
    }

    fun textParam(getKey: String,
                  display: String,
                  serializer: DatabaseAuthParameterBuilderHelper.Serializer<String?>,
                  storageHandler: DatabaseAuthParameterBuilderHelper.UrlHandler<String?>? = null) {
      params += DatabaseAuthProviderParam(getKey, display, serializer, storageHandler)
    }

    fun booleanParam(getKey: String,
                     display: String,
                     serializer: DatabaseAuthParameterBuilderHelper.Serializer<Boolean>,
                     storageHandler: DatabaseAuthParameterBuilderHelper.UrlHandler<Boolean>? = null) {
      params += DatabaseAuthProviderParam(getKey, display, serializer, storageHandler)
    }
  }

  companion object {
    fun buildParams(block: Builder.() -> Unit): List<DatabaseAuthProviderParam<*>> = Builder().apply(block).params

    internal fun pointSerializer(get: (DatabaseConnectionPoint) -> String?, set: (DatabaseConnectionPoint, String?) -> Unit) =
      object : DatabaseAuthParameterBuilderHelper.Serializer<String?> {
        override fun read(point: DatabaseConnectionPoint) = get(point)
        override fun write(point: DatabaseConnectionPoint, value: String?) = set(point, value)
      }
  }
}

object DatabaseAuthParameterBuilderHelper {
  /** Reads and writes a parameter's value in the data source. */
  interface Serializer<T> {
    fun read(point: DatabaseConnectionPoint): T
    fun write(point: DatabaseConnectionPoint, value: T)
  }

  /** Reads a parameter's value from the URL and writes it back there. */
  interface UrlHandler<T> {
    fun fromUrl(holder: ParametersHolder): T
    fun toUrl(v: T, model: MutableParametersHolder)
  }

  fun additionalPropertySerializer(key: String): Serializer<String?> =
    DatabaseAuthProviderParam.pointSerializer({ it.getAdditionalProperty(key) }, { p, v -> p.setAdditionalProperty(key, v) })

  fun adapt(serializer: Serializer<String?>, default: Boolean): Serializer<Boolean> = object : Serializer<Boolean> {
    override fun read(point: DatabaseConnectionPoint) = serializer.read(point)?.toBoolean() ?: default
    override fun write(point: DatabaseConnectionPoint, value: Boolean) = serializer.write(point, value.toString())
  }

  fun adapt(handler: UrlHandler<String?>, default: Boolean): UrlHandler<Boolean> = object : UrlHandler<Boolean> {
    override fun fromUrl(holder: ParametersHolder) = handler.fromUrl(holder)?.toBoolean() ?: default
    override fun toUrl(v: Boolean, model: MutableParametersHolder) = handler.toUrl(v.toString(), model)
  }
}
