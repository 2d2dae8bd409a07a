// Plays the host's part: creates the project's classes as the IDE would and prints what they answer.
package example

import com.intellij.database.Dbms
import com.intellij.database.data.types.domain.Domain
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseAuthProvider.ApplicabilityLevel
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.datagrid.mutating.ColumnDescriptor
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.GridCellRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.dialects.mongo.MongoAWSAuthProvider
import com.intellij.database.dialects.mongo.MongoDmlHelper
import com.intellij.database.dialects.mongo.MongoDomains
import com.intellij.database.dialects.mongo.MongoExecutionEnvironmentHelper
import com.intellij.database.dialects.mongo.MongoGridHelper
import com.intellij.database.dialects.mongo.MongoKerberosAuthProvider
import com.intellij.database.dialects.mongo.MongoOidcProviderAuthProvider
import com.intellij.database.dialects.mongo.MongoScramSha1AuthProvider
import com.intellij.database.dialects.mongo.MongoScramSha256AuthProvider
import com.intellij.database.dialects.mongo.MongoUtils
import com.intellij.database.dialects.mongo.translator.MongoTranslationException
import com.intellij.database.dialects.mongo.translator.tree_creator.MongoTreeCreatorSql
import com.intellij.database.model.DasTable
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.dml.ColumnsOrderByTask
import com.intellij.database.script.generator.dml.DeleteColumnTask
import com.intellij.database.script.generator.dml.DeleteRowsTask
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.InsertRowsTask
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.script.generator.dml.WhereClauseTask
import com.intellij.database.script.generator.dml.WrapInSelectTask
import com.intellij.database.psi.DbNamespace
import com.intellij.database.psi.DbTable
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeCategory
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import com.intellij.sql.dialects.mongo.js.JSElementTypes
import com.intellij.sql.dialects.mongo.js.MongoJSCodeFragment
import com.intellij.sql.psi.*
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_REFERENCE
import java.math.BigDecimal
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Default driver for mongoPoint. The applicability section builds a second driver with the same
 * class but artifact version 1.22, so the two points differ only in that version.
 */
val MONGO_DRIVER = DatabaseDriver("com.dbschema.MongoJdbcDriver", listOf(DatabaseDriver.ArtifactRef(Version(1, 23))))

/**
 * Mongo URLs need only the url argument. The non-Mongo point passes its own driver and
 * Dbms.UNKNOWN, and getMongoApplicability answers that with NOT_APPLICABLE before it reads the
 * URL.
 */
fun mongoPoint(url: String, driver: DatabaseDriver = MONGO_DRIVER, dbms: Dbms = Dbms.MONGO) = DatabaseConnectionPoint(dbms, driver, url)

/**
 * Runs a suspend block to completion on the calling thread, with no dispatcher. The block must
 * finish without a real suspension: if it suspends, the completion callback has not run, result is
 * still null and the !! at the return throws.
 */
fun <T> runSuspend(block: suspend () -> T): T {
  var result: Result<T>? = null
  // startCoroutine runs the block synchronously up to its first suspension. The completion
  // continuation stores either the value or the thrown exception in result.
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return result!!.getOrThrow()
}

/** Reads each parameter from the URL into the data source, writes the URL back and connects. */
fun signIn(provider: DatabaseAuthProvider, point: DatabaseConnectionPoint): DatabaseConnectionInterceptor.ProtoConnection {
  // The holder parses the point's URL parameters so that each param's storage handler can read and
  // rewrite them.
  val holder = MutableParametersHolder(point.url)
  // Every param is loaded before interception because interceptConnection reads from the point.
  // MongoDatabaseCredentialsAuthProvider, for one, copies the point's user and password.
  for (param in provider.getAuthParams(DatabaseConnectionConfig())) loadFromUrl(param, holder, point)
  point.url = holder.url
  // interceptConnection runs with silent set to true and fills proto.connectionProperties. Its
  // Boolean result is ignored, and the proto is returned whether or not the provider accepted it.
  return DatabaseConnectionInterceptor.ProtoConnection(point).also { proto -> runSuspend { provider.interceptConnection(proto, true) } }
}

/**
 * Generic in T so that the value the storage handler reads has the type the param's serializer
 * writes. A param without a storage handler is skipped and keeps whatever the point already holds.
 */
private fun <T> loadFromUrl(param: DatabaseAuthProviderParam<T>, holder: MutableParametersHolder, point: DatabaseConnectionPoint) {
  val handler = param.storageHandler ?: return
  val value = handler.fromUrl(holder)
  // The value goes from the URL into the point through the serializer, then back into the holder
  // through toUrl. The URL that signIn stores is therefore whatever toUrl writes for it.
  param.serializer.write(point, value)
  handler.toUrl(value, holder)
}

/** The grid's filter after the helper puts the new text in it. */
fun filterAfter(filter: String, text: String): String =
  CoreGrid<GridRow, GridColumn>(Project(), filter).also { MongoGridHelper(Dbms.MONGO).setFilterText(it, text, text.length) }.filterText

/**
 * Parses the text as a JS argument list in a code fragment named sort.js. main hands the result to
 * getOrderByElements.
 */
fun sortFile(text: String) = MongoJSCodeFragment.create(JSElementTypes.ARGUMENT_LIST, Project(), "sort.js", text, true)

/**
 * A minimal DasTable with only a name and a kind. It is used for the collection in USERS and for
 * fields in ColumnQueryData, where MongoUpdateRowGenerator reads only the name.
 */
class Model(override val name: String, override val kind: ObjectKind) : DasTable

val USERS = Model("users", ObjectKind.TABLE)

/** One task of each kind on the users collection, with values as the host hands them: shell text. */
fun dmlTasks(): List<DmlTask<String>> {
  // Values are already shell text and are pasted verbatim, so the string keeps its own quotes.
  // MongoWhereClauseGenerator zips the two lists into {"name": "Ann", "age": 30}.
  val where = WhereClauseTask(USERS, listOf("name", "age"), listOf("\"Ann\"", 30))
  // MongoColumnsOrderByGenerator keys each entry by the order's value, writing 1 for ASC and -1
  // for every other sort type.
  val orderBy = ColumnsOrderByTask(USERS, listOf(RowSortOrder.asc("name"), RowSortOrder.desc("age")))
  // The SelectTask reuses where and orderBy, so its find and sort parts match the two tasks
  // printed before it. MongoSelectGenerator writes .skip before .limit whatever order the two
  // numbers are passed in. The ids are ObjectId calls in shell text.
  return listOf(where, orderBy,
                WrapInSelectTask(USERS, "db.users.find({age: {\$gt: 20}})"),
                SelectTask(USERS, where, orderBy, 20, 10),
                InsertRowsTask(USERS, listOf("name", "age"), listOf(listOf("\"Ann\"", 30), listOf("\"Bob\"", 41))),
                DeleteRowsTask(USERS, listOf("ObjectId(\"65a1\")", "ObjectId(\"65a2\")")),
                UpdateRowTask(USERS, "ObjectId(\"65a1\")", listOf(ColumnQueryData(Model("name", ObjectKind.COLUMN), "\"Ann Lee\""),
                                                                     ColumnQueryData(Model("age", ObjectKind.COLUMN), 31))),
                DeleteColumnTask(USERS, "nickname"))
}

// The SQL PSI as the host's parser would hand it over, with references resolved to one shop namespace.
val SHOP = DbNamespace("shop", DbTable("users"), DbTable("orders"))

/**
 * Builds namespace.table as a qualified reference. The qualifier is named after the namespace and
 * resolves to it; the outer reference resolves to the namespace child with the matching name.
 * first throws NoSuchElementException when no child has that name, and the cast expects every
 * child to be a DbTable.
 */
fun tableRef(namespace: DbNamespace, table: String) =
  SqlReferenceExpression(SQL_TABLE_REFERENCE, SqlReferenceExpression(SQL_TABLE_REFERENCE, null, namespace.name, namespace), table,
                         namespace.children.first { (it as DbTable).name == table })

fun aliased(item: SqlElement, alias: String) = SqlAsExpression(item, "AS", SqlIdentifier(alias))

/**
 * The qualifier is named by table.name and resolves to that SqlAsExpression. Every column of one
 * alias is therefore tied to the same aliased element that FROM uses.
 */
fun columnRef(table: SqlAsExpression, name: String) =
  SqlReferenceExpression(SQL_COLUMN_REFERENCE, SqlReferenceExpression(SQL_TABLE_REFERENCE, null, table.name, table), name, null, table)

fun number(text: String) = SqlLiteralExpression(text, DasType(DasTypeCategory.NUMBER))

/**
 * The star is written as an unqualified column reference named *. Each call builds a fresh
 * element, so COUNT(*) in the select list and COUNT(*) in HAVING are separate nodes.
 */
fun count() = SqlFunctionCallExpression("COUNT", SqlExpressionList(SqlReferenceExpression(SQL_COLUMN_REFERENCE, null, "*")))

/** SELECT DISTINCT u.name AS n, COUNT(*) FROM shop.users AS u LEFT JOIN shop.orders AS o ON u.id = o.user_id WHERE u.age BETWEEN 20 AND 30
 *  AND u.city IS NOT NULL GROUP BY u.name HAVING COUNT(*) > 1 ORDER BY n DESC LIMIT 10 OFFSET 5 */
fun exampleQuery(): SqlQueryExpression {
  // users and orders are built once and shared. FROM uses them and every columnRef resolves
  // through them, so both clauses point at one element per table.
  val users = aliased(tableRef(SHOP, "users"), "u")
  val orders = aliased(tableRef(SHOP, "orders"), "o")
  // Kept in a variable because ORDER BY n resolves to this same select item.
  val name = aliased(columnRef(users, "name"), "n")
  return SqlQueryExpression(
    SqlSelectClause("SELECT", SqlSelectOption("DISTINCT"), name, ",", count()),
    SqlFromClause("FROM", SqlJoinExpression(users, "LEFT", "JOIN", orders,
                                            SqlJoinConditionClause("ON", SqlBinaryExpression(columnRef(users, "id"), "=", columnRef(orders, "user_id"))))),
    SqlWhereClause("WHERE", SqlBinaryExpression(SqlBetweenExpression(columnRef(users, "age"), "BETWEEN", number("20"), "AND", number("30")), "AND",
                                                SqlBinaryExpression(columnRef(users, "city"), "IS", "NOT", SqlLiteralExpression("NULL", null)))),
    SqlGroupByClause("GROUP", "BY", columnRef(users, "name")),
    SqlHavingClause("HAVING", SqlBinaryExpression(count(), ">", number("1"))),
    SqlOrderByClause("ORDER", "BY", SqlReferenceExpression(SQL_COLUMN_SHORT_REFERENCE, null, "n", name), "DESC"),
    SqlLimitClause("LIMIT", number("10")),
    SqlOffsetClause("OFFSET", number("5")))
}

fun column(typeName: String) = object : ColumnDescriptor {
  override val typeName = typeName
}

fun main() {
  // The sign-in loop picks providers by index (2, 1, 3, 4), so reordering this list changes which
  // URL each provider gets. The provider at index 0 takes part only in the applicability section.
  val providers = listOf(MongoScramSha1AuthProvider(), MongoScramSha256AuthProvider(), MongoAWSAuthProvider(),
                         MongoKerberosAuthProvider(), MongoOidcProviderAuthProvider())
  println("== sign-in")
  for ((provider, url) in listOf(
    providers[2] to "mongodb://h:27017/db?authMechanism=MONGODB-AWS&authMechanismProperties=AWS_SESSION_TOKEN:tok,SERVICE_NAME:svc",
    providers[1] to "mongodb://h:27017/db?authMechanism=SCRAM-SHA-256&authMechanismProperties=authSource:admin",
    providers[3] to "mongodb://h:27017/db?authMechanism=GSSAPI&authMechanismProperties=SERVICE_NAME:mongodb,CANONICALIZE_HOST_NAME:true",
    providers[4] to "mongodb://h:27017/db?authMechanism=MONGODB-OIDC")) {
    // User and password are set before sign-in because interceptConnection reads them from the
    // point, and the credentials base class copies both into the connection properties.
    val point = mongoPoint(url).apply { user = "ann"; password = "secret" }
    val proto = signIn(provider, point)
    println("${provider.getId()} (${provider.getDisplayName()}): URL now ${point.url}")
    // Reading each param back through its serializer shows the value that loadFromUrl stored in
    // the point.
    println("  params " + provider.getAuthParams(DatabaseConnectionConfig()).joinToString { "${it.key}=${it.serializer.read(point)}" })
    println("  connection properties ${proto.connectionProperties}")
  }

  println("== applicability")
  // Four points that each vary one thing: the URL's authMechanism, the Dbms, or the driver's
  // artifact version (1.22 against the 1.23 of MONGO_DRIVER).
  val points = listOf("SCRAM-SHA-1 URL" to mongoPoint("mongodb://h/db?authMechanism=SCRAM-SHA-1"),
                      "GSSAPI URL" to mongoPoint("mongodb://h/db?authMechanism=GSSAPI"),
                      "non-Mongo point" to mongoPoint("jdbc:postgresql://h/db", DatabaseDriver("org.postgresql.Driver"), Dbms.UNKNOWN),
                      "OIDC driver 1.22" to mongoPoint("mongodb://h/db", DatabaseDriver("com.dbschema.MongoJdbcDriver", listOf(DatabaseDriver.ArtifactRef(Version(1, 22))))))
  for (provider in providers) {
    // Take a provider built on getMongoApplicability with mechanism GSSAPI. It answers DEFAULT for
    // the GSSAPI URL, APPLICABLE for the SCRAM-SHA-1 URL and the 1.22 driver point, and
    // NOT_APPLICABLE for the point whose Dbms is UNKNOWN. That function ignores the ANY level.
    println("${provider.getId()}: " + points.joinToString { (name, point) -> "$name ${provider.getApplicability(point, ApplicabilityLevel.ANY)}" })
  }

  println("== driver and URL recognition")
  println("isMongo(${MONGO_DRIVER.driverClass}) = ${MongoUtils.isMongo(MONGO_DRIVER)}")
  for (url in listOf("mongodb+srv://cluster.example/db", "mongodb://h:27017/db")) println("isMongoDBSRV($url) = ${MongoUtils.isMongoDBSRV(url)}")

  println("== type domains")
  val domains = MongoDomains()
  for (name in listOf("Int32", "Integer", "Long", "Map", "Date", "List", "BsonRegularExpression", "Point")) {
    println("$name -> ${domains.getDomain(column(name))}")
  }
  // The !! calls expect Double, Int32 and Decimal128 to map to domains, and Int32 and Decimal128
  // to carry a conversion helper. A null there throws NullPointerException.
  val double: Domain = domains.getDomain(column("Double"))!!
  println("Int32 5 as Double unchanged: ${domains.getDomain(column("Int32"))!!.typeConversionHelper!!.willConvertedValueStayTheSame(double, 5)}")
  println("Decimal128 1.25 as Double unchanged: ${domains.getDomain(column("Decimal128"))!!.typeConversionHelper!!.willConvertedValueStayTheSame(double, BigDecimal("1.25"))}")

  println("== grid")
  // The first filter holds two documents and the second holds one. The printout shows what
  // setFilterText does to each existing filter when given {c: 2}.
  for (filter in listOf("{a: 1}, {b: 1}", "{a: 1}")) println("filter '$filter' given '{c: 2}' -> '${filterAfter(filter, "{c: 2}")}'")
  val gridHelper = MongoGridHelper(Dbms.MONGO)
  for (type in listOf("Object", "Array", "String")) {
    val request = GridCellRequest(GridRow(), GridColumn(type))
    println("$type cell: language ${gridHelper.getCellLanguage(request)}, code fragment ${gridHelper.createCellCodeFragment("{name: 'Ann', tags: [1, 2]}", Project(), request)?.text}")
  }

  println("== execution environment")
  val environment = MongoExecutionEnvironmentHelper()
  val sort = sortFile("({a: 1, \"b\": -1, c: 2})")
  println("sort orders of ${sort.text}: ${environment.getOrderByElements(sort)}")
  println("keep-alive query: ${environment.getKeepAliveQuery(Project(), LocalDataSource())}")
  println("select statement: ${environment.getSelectStatement("db.users.find({})", exampleQuery())}")

  println("== DML")
  val dml = MongoDmlHelper(Dbms.MONGO)
  for (task in dmlTasks()) println("${task.javaClass.simpleName}: ${dml.generate(task)}")
  println("supportsInsertDefaultValues=${dml.getSupportsInsertDefaultValues()} needAliasInDelete=${dml.getNeedAliasInDeleteStatement()} " +
          "needAliasInUpdate=${dml.getNeedAliasInUpdateStatement()} hideRowId=${dml.getHideRowId()} hasRowId=${dml.hasRowId(USERS, null)} " +
          "supportsOffset=${dml.supportsOffset(USERS)} supportsExpressionValues=${dml.supportsExpressionValues()} " +
          "editable table=${dml.isEditableTable(ObjectKind.TABLE, ModelHelper.ObjectKindVariant.DEFAULT)} view=${dml.isEditableTable(ObjectKind.VIEW, null)}")

  println("== SQL to Mongo tree")
  val query = exampleQuery()
  println(query.text)
  println(MongoTreeCreatorSql().createTree(query))
  val users = aliased(tableRef(SHOP, "users"), "u")
  // COUNT(*) inside WHERE. The code expects createTree to reject this with
  // MongoTranslationException, and it prints nothing if createTree returns instead.
  val unsupported = SqlQueryExpression(SqlSelectClause("SELECT", columnRef(users, "name")), SqlFromClause("FROM", users),
                                       SqlWhereClause("WHERE", SqlBinaryExpression(count(), ">", number("1"))))
  try {
    MongoTreeCreatorSql().createTree(unsupported)
  }
  catch (e: MongoTranslationException) {
    // The offset is counted from the start of the root element the exception was built with,
    // because createTranslationException subtracts root.textOffset.
    println("${unsupported.text}: ${e.message} (at offset ${e.offset})")
  }
}
