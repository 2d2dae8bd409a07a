package com.intellij.database.dialects.mongo

/**
 * Matches the mechanism string written by MongoOidcProviderAuthProvider.
 */
private const val OIDC_AUTH_MECHANISM: String = "MONGODB-OIDC"
