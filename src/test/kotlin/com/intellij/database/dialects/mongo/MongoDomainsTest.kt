/*
 * Tests MongoDomains on two points. The first is how a column's type name maps to a domain. The
 * second is how each domain's conversion helper decides whether a value stays the same when it is
 * converted to another domain.
 */
package com.intellij.database.dialects.mongo

import example.column
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.math.BigDecimal

class MongoDomainsTest {
  private val domains = MongoDomains()
  /**
   * The !! makes a test fail at once when a name has no domain.
   */
  private fun domain(name: String) = domains.getDomain(column(name))!!

  @Test
  fun typeNamesAndAliasesFindTheirDomain() {
    // Lookup ignores case ("INTEGER", "objectid") and maps names such as Long, Map, List and Date
    // to the matching Mongo type.
    for ((name, domain) in listOf("int32" to "Int32", "Integer" to "Int32", "INTEGER" to "Int32", "Long" to "Int64", "Map" to "Object",
                                  "List" to "Array", "Date" to "ISODate", "BsonRegularExpression" to "Regexp", "objectid" to "ObjectId")) {
      assertEquals(domain, domain(name).simpleName(), name)
    }
    // An unknown type name gives null instead of a domain.
    assertNull(domains.getDomain(column("Point")))
  }

  @Test
  fun conversionHelpersTellWhetherAValueSurvives() {
    val double = domain("Double")
    val int32 = domain("Int32").typeConversionHelper!!
    // An Int32 value of 5 stays the same when converted to Double, but not when converted to
    // Int64.
    assertTrue(int32.willConvertedValueStayTheSame(double, 5))
    assertFalse(int32.willConvertedValueStayTheSame(domain("Int64"), 5))
    assertTrue(domain("Int64").typeConversionHelper!!.willConvertedValueStayTheSame(double, 5L))
    val decimal = domain("Decimal128").typeConversionHelper!!
    // From Decimal128 to Double, BigDecimal("5") stays the same but BigDecimal("5.0"), which has
    // scale 1, does not. Conversion to Int64 fails, and so does a plain Int value.
    assertTrue(decimal.willConvertedValueStayTheSame(double, BigDecimal("5")))
    assertFalse(decimal.willConvertedValueStayTheSame(double, BigDecimal("5.0")))
    assertFalse(decimal.willConvertedValueStayTheSame(domain("Int64"), BigDecimal("5")))
    assertFalse(decimal.willConvertedValueStayTheSame(double, 5))
  }
}
