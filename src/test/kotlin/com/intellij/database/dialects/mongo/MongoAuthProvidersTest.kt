/*
 * Tests the Mongo authentication providers and the URL helpers they use. Each test builds a
 * connection point from a mongodb URL with the example helper mongoPoint and runs a provider
 * through signIn. It then checks the resulting connection properties and how the provider changed
 * the point's URL and additional properties. Applicability depends on two things: whether the
 * driver or Dbms is Mongo, and which authMechanism the URL names. The OIDC provider also requires
 * a minimum driver version.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseAuthProvider.ApplicabilityLevel
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.util.Version
import example.mongoPoint
import example.signIn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MongoAuthProvidersTest {
  /**
   * The first %s is the authMechanism and the second is the comma-separated key:value list of
   * authMechanismProperties, so format("GSSAPI", "SERVICE_NAME:x") fills both slots.
   */
  private val url = "mongodb://h:27017/db?authMechanism=%s&authMechanismProperties=%s"

  @Test
  fun scramSignInAppliesMechanismCredentialsAndAuthSource() {
    // The user and password set on the point must come out as connection properties next to the
    // mechanism.
    val point = mongoPoint(url.format("SCRAM-SHA-1", "authSource:admin,OTHER:x")).apply { user = "ann"; password = "pw" }
    val props = signIn(MongoScramSha1AuthProvider(), point).connectionProperties
    // authSource is lifted out of the properties list into its own connection property, while
    // OTHER does not appear in the map.
    assertEquals(mapOf("authMechanism" to "SCRAM-SHA-1", "user" to "ann", "password" to "pw", "authSource" to "admin"), props)
    // Only the consumed authSource entry is removed from the URL, so "authSource:admin,OTHER:x"
    // shrinks to "OTHER:x".
    assertEquals(url.format("SCRAM-SHA-1", "OTHER:x"), point.url)
    // The id is the "MongoDB." prefix followed by the mechanism name.
    assertEquals("MongoDB.SCRAM-SHA-256", MongoScramSha256AuthProvider().getId())
  }

  @Test
  fun emptyAuthSourceIsLeftOut() {
    // "authSource:" has an empty value, so no authSource property is produced, and with no user or
    // password set only the mechanism remains.
    val props = signIn(MongoScramSha256AuthProvider(), mongoPoint(url.format("SCRAM-SHA-256", "authSource:"))).connectionProperties
    assertEquals(mapOf("authMechanism" to "SCRAM-SHA-256"), props)
  }

  @Test
  fun awsSessionTokenTravelsFromUrlToConnection() {
    // The token value "t:1" contains a colon; only the first colon splits key from value, so the
    // rest stays in the value.
    val point = mongoPoint(url.format("MONGODB-AWS", "AWS_SESSION_TOKEN:t:1,SERVICE_NAME:svc"))
    val props = signIn(MongoAWSAuthProvider(), point).connectionProperties
    // The token is kept on the point as an additional property and is also passed on to the
    // connection.
    assertEquals("t:1", point.getAdditionalProperty("AWS_SESSION_TOKEN"))
    assertEquals("t:1", props["AWS_SESSION_TOKEN"])
    assertEquals("MONGODB-AWS", props["authMechanism"])
    // The AWS provider removes only its token from the URL and leaves SERVICE_NAME:svc in place.
    assertEquals(url.format("MONGODB-AWS", "SERVICE_NAME:svc"), point.url)
  }

  @Test
  fun kerberosReadsServiceSettingsAndSetsGssapi() {
    val point = mongoPoint(url.format("GSSAPI", "SERVICE_NAME:mongodb,SERVICE_REALM:EXAMPLE.COM"))
    val props = signIn(MongoKerberosAuthProvider(), point).connectionProperties
    // The Kerberos connection properties hold only the mechanism, because the service settings go
    // to the point instead.
    assertEquals(mapOf("authMechanism" to "GSSAPI"), props)
    assertEquals("mongodb", point.getAdditionalProperty("SERVICE_NAME"))
    assertEquals("EXAMPLE.COM", point.getAdditionalProperty("SERVICE_REALM"))
    // CANONICALIZE_HOST_NAME is absent from the URL, yet sign-in still sets it to "false".
    assertEquals("false", point.getAdditionalProperty("CANONICALIZE_HOST_NAME"))
  }

  @Test
  fun applicabilityFollowsDbmsAndUrlMechanism() {
    val kerberos = MongoKerberosAuthProvider()
    // A URL naming the provider's own mechanism gives DEFAULT, while a URL with no mechanism still
    // leaves Kerberos APPLICABLE.
    assertEquals(ApplicabilityLevel.Result.DEFAULT, kerberos.getApplicability(mongoPoint("mongodb://h/db?authMechanism=GSSAPI"), ApplicabilityLevel.ANY))
    assertEquals(ApplicabilityLevel.Result.APPLICABLE, kerberos.getApplicability(mongoPoint("mongodb://h/db"), ApplicabilityLevel.ANY))
    // A PostgreSQL driver with Dbms.UNKNOWN makes the point non-Mongo, so a matching MONGODB-AWS
    // mechanism still gives NOT_APPLICABLE.
    val other = mongoPoint("mongodb://h/db?authMechanism=MONGODB-AWS", DatabaseDriver("org.postgresql.Driver"), Dbms.UNKNOWN)
    assertEquals(ApplicabilityLevel.Result.NOT_APPLICABLE, MongoAWSAuthProvider().getApplicability(other, ApplicabilityLevel.ANY))
    assertEquals(ApplicabilityLevel.Result.DEFAULT, MongoAWSAuthProvider().getApplicability(mongoPoint("mongodb://h/db?authMechanism=MONGODB-AWS"), ApplicabilityLevel.ANY))
  }

  @Test
  fun oidcIsOfferedFromDriver123AndSetsMechanism() {
    val oidc = MongoOidcProviderAuthProvider()
    // Builds the Mongo JDBC driver with one artifact per given version, so driver(null) is an
    // artifact of unknown version and driver() has no artifacts at all.
    fun driver(vararg version: Version?) = DatabaseDriver("com.dbschema.MongoJdbcDriver", version.map { DatabaseDriver.ArtifactRef(it) })
    // Version 1.23 is the lowest supported version: 1.22 fails, while 1.23 and 2.0 pass.
    assertFalse(oidc.supportsMongoOidcProvider(mongoPoint("mongodb://h/db", driver(Version(1, 22)))))
    assertTrue(oidc.supportsMongoOidcProvider(mongoPoint("mongodb://h/db", driver(Version(1, 23)))))
    assertTrue(oidc.supportsMongoOidcProvider(mongoPoint("mongodb://h/db", driver(Version(2, 0)))))
    // An unknown version, whether a null artifact version or no artifact under Dbms.UNKNOWN,
    // counts as supported. A non-Mongo driver does not.
    assertTrue(oidc.supportsMongoOidcProvider(mongoPoint("mongodb://h/db", driver(null))))
    assertTrue(oidc.supportsMongoOidcProvider(mongoPoint("mongodb://h/db", driver(), Dbms.UNKNOWN)))
    assertFalse(oidc.supportsMongoOidcProvider(mongoPoint("mongodb://h/db", DatabaseDriver("org.postgresql.Driver"), Dbms.UNKNOWN)))
    val point = mongoPoint("mongodb://h/db?authMechanism=MONGODB-OIDC", driver(Version(1, 22)))
    // A too-old driver makes OIDC NOT_APPLICABLE even though the URL names MONGODB-OIDC, yet
    // signIn still writes the mechanism.
    assertEquals(ApplicabilityLevel.Result.NOT_APPLICABLE, oidc.getApplicability(point, ApplicabilityLevel.ANY))
    assertEquals(mapOf("authMechanism" to "MONGODB-OIDC"), signIn(oidc, point).connectionProperties)
  }

  @Test
  fun authMechanismPropertiesAreExtractedAndFiltered() {
    // "B:x:y" has a value that itself contains a colon, and "C" has no colon at all.
    val holder = MutableParametersHolder("mongodb://h/db?authMechanismProperties=A:1,B:x:y,C")
    assertEquals("x:y", extractAuthProperty(holder, "B"))
    // An entry without a colon gives null, and so does a URL with no authMechanismProperties
    // parameter.
    assertNull(extractAuthProperty(holder, "C"))
    assertNull(extractAuthProperty(MutableParametersHolder("mongodb://h/db"), "A"))
    filterAuthProperties(holder, listOf("A"))
    assertEquals("B:x:y,C", holder.getParameter("authMechanismProperties"))
    // Asking to remove both B and C leaves "C", because an entry without a colon survives
    // filtering even when it is listed.
    filterAuthProperties(holder, listOf("B", "C"))
    assertEquals("C", holder.getParameter("authMechanismProperties"))
    val all = MutableParametersHolder("mongodb://h/db?authMechanismProperties=A:1")
    filterAuthProperties(all, listOf("A"))
    // Removing the only entry leaves the parameter as an empty string rather than dropping it.
    assertEquals("", all.getParameter("authMechanismProperties"))
  }

  @Test
  fun driverAndUrlRecognition() {
    // The driver class is matched regardless of case, and both a null class name and a null driver
    // give false.
    assertTrue(MongoUtils.isMongo(DatabaseDriver("COM.DBSCHEMA.MongoJdbcDriver")))
    assertFalse(MongoUtils.isMongo(DatabaseDriver(null)))
    assertFalse(MongoUtils.isMongo(null))
    // SRV detection also accepts the jdbc: prefix, and a null URL gives false.
    assertTrue(MongoUtils.isMongoDBSRV("jdbc:mongodb+srv://cluster/db"))
    assertFalse(MongoUtils.isMongoDBSRV("mongodb://h/db"))
    assertFalse(MongoUtils.isMongoDBSRV(null))
  }
}
