/*
 * Registers the value types of MongoDB documents as named domains, each tied to a conversion point
 * and sometimes to aliases, an operation-support level or a type conversion helper. Everything
 * happens in the constructor through successive add calls on the inherited registry. The integer
 * and Decimal128 domains carry helpers that say when a value converted to the domain named
 * "Double" keeps its value. Types with no conversion point, such as Timestamp and MaxKey, are
 * registered as unknown domains.
 */
package com.intellij.database.dialects.mongo;

import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.BooleanDomain;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.Number2Domain;
import com.intellij.database.data.types.domain.OperationSupport;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.data.types.domain.TypeConversionHelper;
import com.intellij.database.data.types.domain.UnknownDomain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.openapi.util.text.StringUtil;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MongoDomains extends BaseDomainRegistry {
  /**
   * Shared by Int32 and Int64. It ignores the value, including null, and answers true only when
   * the target domain's simple name is exactly "Double".
   */
  private static final TypeConversionHelper INT_CONVERSION_HELPER = new TypeConversionHelper() {
    @Override
    public boolean willConvertedValueStayTheSame(@NotNull Domain newDomain, @Nullable Object value) {
      return newDomain.simpleName().equals("Double");
    }
  };

  public MongoDomains() {
    // Object maps through ConversionPoint.MAP and declares no supported operations.
    add(new SimpleDomain("Object", ConversionPoint.MAP).withAliases("Map").withOperationSupport(OperationSupport.SUPPORTS_NOTHING));
    add(new TextDomain("String", ConversionPoint.TEXT, Integer.MAX_VALUE));
    // The anonymous subclass widens matching. A column also fits here when its type name is
    // "Integer" in any letter case, besides whatever the base check accepts.
    add(new IntegerDomain("Int32", ConversionPoint.NUMBER, Integer.MIN_VALUE, Integer.MAX_VALUE) {
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) || StringUtil.equalsIgnoreCase("Integer", descriptor.getTypeName());
      }
    }.withTypeConversionHelper(INT_CONVERSION_HELPER));
    add(new IntegerDomain("Int64", ConversionPoint.NUMBER, Long.MIN_VALUE, Long.MAX_VALUE).withAliases("Long")
      .withTypeConversionHelper(INT_CONVERSION_HELPER));
    // The helper accepts only BigDecimal values with scale 0, and only toward "Double". For
    // example, 42 (scale 0) counts as unchanged, 4.20 (scale 2) does not, and null or any
    // non-BigDecimal value gives false.
    add(new Number2Domain("Decimal128", ConversionPoint.BIG_DECIMAL, Integer.MAX_VALUE, Integer.MAX_VALUE, false)
          .withTypeConversionHelper(new TypeConversionHelper() {
            @Override
            public boolean willConvertedValueStayTheSame(@NotNull Domain newDomain, @Nullable Object value) {
              if (!(value instanceof BigDecimal)) return false;
              return ((BigDecimal)value).scale() == 0 && newDomain.simpleName().equals("Double");
            }
          }));
    add(new BooleanDomain("Boolean", ConversionPoint.BOOLEAN));
    // The lower bound is -Double.MAX_VALUE, because Double.MIN_VALUE is the smallest positive
    // double rather than the most negative one.
    add(new FloatDomain("Double", ConversionPoint.DOUBLE_PRECISION, -Double.MAX_VALUE, Double.MAX_VALUE));
    add(new SimpleDomain("Array", ConversionPoint.JSON).withAliases("List"));
    add(new SimpleDomain("ObjectId", ConversionPoint.UUID_TEXT));
    add(new SimpleDomain("UUID", ConversionPoint.UUID));
    add(new SimpleDomain("ISODate", ConversionPoint.TIMESTAMP).withAliases("Date"));
    add(new UnknownDomain("Timestamp"));
    add(new BinaryDomain("BinData", ConversionPoint.BLOB, Integer.MAX_VALUE));
    add(new UnknownDomain("MaxKey"));
    add(new UnknownDomain("MinKey"));
    // Regexp is also reachable under the alias "BsonRegularExpression".
    add(new UnknownDomain("Regexp").withAliases("BsonRegularExpression"));
  }
}
