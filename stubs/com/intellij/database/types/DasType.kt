// Stand-in for the host API: a value's type and its category.
package com.intellij.database.types

enum class DasTypeCategory { NUMBER, STRING, BOOLEAN, DATE_TIME, UNKNOWN }

class DasType(val category: DasTypeCategory?)

fun DasType?.getCategoryOrUnknown(): DasTypeCategory = this?.category ?: DasTypeCategory.UNKNOWN
