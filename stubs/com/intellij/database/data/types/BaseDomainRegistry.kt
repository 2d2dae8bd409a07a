// Stand-in for the host API: the registry of a dbms's type domains and their conversion points.
package com.intellij.database.data.types

import com.intellij.database.data.types.domain.Domain
import com.intellij.database.datagrid.mutating.ColumnDescriptor

enum class ConversionPoint { MAP, TEXT, NUMBER, BIG_DECIMAL, BOOLEAN, DOUBLE_PRECISION, JSON, UUID_TEXT, UUID, TIMESTAMP, BLOB, UNKNOWN }

abstract class BaseDomainRegistry {
  private val domains = ArrayList<Domain>()

  protected fun add(domain: Domain) {
    domains += domain
  }

  /** The first registered domain suitable for the column, as the host looks it up. */
  fun getDomain(descriptor: ColumnDescriptor): Domain? = domains.firstOrNull { it.isSuitable(descriptor) }
}
