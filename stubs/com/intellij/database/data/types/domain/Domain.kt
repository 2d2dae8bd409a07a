// Stand-in for the host API: type domains, matched to a column by type name or alias.
package com.intellij.database.data.types.domain

import com.intellij.database.data.types.ConversionPoint
import com.intellij.database.datagrid.mutating.ColumnDescriptor

enum class OperationSupport { SUPPORTS_ALL, SUPPORTS_NOTHING }

interface TypeConversionHelper {
  fun willConvertedValueStayTheSame(newDomain: Domain, value: Any?): Boolean
}

open class Domain(private val name: String, val conversionPoint: ConversionPoint) {
  private val aliases = ArrayList<String>()
  var operationSupport = OperationSupport.SUPPORTS_ALL
    private set
  var typeConversionHelper: TypeConversionHelper? = null
    private set

  fun simpleName(): String = name

  open fun isSuitable(descriptor: ColumnDescriptor): Boolean =
    (aliases + name).any { it.equals(descriptor.typeName, ignoreCase = true) }

  fun withAliases(vararg aliases: String): Domain = apply { this.aliases += aliases }
  fun withOperationSupport(support: OperationSupport): Domain = apply { operationSupport = support }
  fun withTypeConversionHelper(helper: TypeConversionHelper): Domain = apply { typeConversionHelper = helper }

  override fun toString() = "${javaClass.simpleName.ifEmpty { javaClass.superclass.simpleName }}($name, $conversionPoint)"
}

open class SimpleDomain(name: String, point: ConversionPoint) : Domain(name, point)
open class TextDomain(name: String, point: ConversionPoint, maxLength: Int) : Domain(name, point)
open class IntegerDomain(name: String, point: ConversionPoint, min: Long, max: Long) : Domain(name, point)
open class Number2Domain(name: String, point: ConversionPoint, precision: Int, scale: Int, unsigned: Boolean) : Domain(name, point)
open class BooleanDomain(name: String, point: ConversionPoint) : Domain(name, point)
open class FloatDomain(name: String, point: ConversionPoint, min: Double, max: Double) : Domain(name, point)
open class BinaryDomain(name: String, point: ConversionPoint, maxLength: Int) : Domain(name, point)
open class UnknownDomain(name: String) : Domain(name, ConversionPoint.UNKNOWN)
