/*
 * Builds a SQLite query from the request's params and runs it on the recipient database, returning
 * the cursor with its row count. The target table string is extended with JOIN clauses whose ON
 * conditions are looked up in the implementer's joins() list. The where keys become an AND-joined
 * selection, and their argument arrays are flattened from the same map to bind its placeholders.
 * Having is also AND-joined, while groupBy and orderBy are comma-joined.
 */
package ds.violin.v1.database

import android.database.sqlite.SQLiteDatabase
import ds.violin.v1.base.DatabaseExecutor

interface DatabaseQuery: DatabaseExecutor<SQLiteQueryParams, SQLiteDatabase, SQLiteResult> {

    override fun query(): SQLiteResult {
        // Throws if the request carries no params.
        val param = request.params!!
        val sql = appendJoins(request.target as String, param.joined)
        val select = param.select?.toTypedArray()

        val where = buildWhereClause(param.where?.keys)
        // Keys and values of the same unmodified HashMap are walked in the same order, so each
        // key's arguments line up with that key's '?' placeholders.
        val args = flattenArgs(param.where)
        val groupBy = param.groupBy?.joinToString(",")
        val having = buildWhereClause(param.having)
        val orderBy = param.orderBy?.joinToString(",")
        val limit = param.limit

        // This is the SQLiteDatabase query overload taking distinct, table, columns, selection,
        // selectionArgs, groupBy, having, orderBy and limit; a null for any of them omits that
        // part.
        val cursor = recipient.query(param.isDistinct, sql, select, where, args, groupBy, having, orderBy, limit)

        return SQLiteResult(cursor, cursor.count)
    }

    fun buildWhereClause(where: Collection<String>?): String? {
        // A null or empty collection gives null, so no WHERE or HAVING clause is added.
        return if(where == null || where.isEmpty()) null else {
            var clause = ""
            for (str in where) {
                clause += " AND $str"
            }
            // Drops the leading " AND " (5 chars): ["a = ?", "b = ?"] builds " AND a = ? AND b =
            // ?" and returns "a = ? AND b = ?".
            clause.substring(5)
        }
    }

    fun appendJoins(mainTable: String, joins: HashMap<String, JoinType>?): String {
        var query = mainTable
        if (joins != null) {

            for (join in joins.keys) {
                // Only INNER gives a plain JOIN; any other value, including null, gives LEFT JOIN.
                query += if (joins[join] == JoinType.INNER) {
                    " JOIN $join"
                }else {
                    " LEFT JOIN $join"
                }

                // "table AS alias" joins are matched by table and referenced by alias
                val tables = join.split(" AS ")
                val left = tables[0]
                val right = if (tables.size == 1) tables[0] else tables[1]

                // A mapping may be declared in either direction; the first match wins, and with no
                // match the join gets no ON clause.
                for (mapping in this.joins()) {
                    if (mapping.leftTable == mainTable && mapping.rightTable == left) {
                        val mainMapping = ColumnNameFormatter.format(mapping.leftColumn)
                        val joinMapping = ColumnNameFormatter.format(mapping.rightColumn)
                        // Example: main "user", join "address AS a", mapping user.id to
                        // address.userId gives "user LEFT JOIN address AS a ON user.id =
                        // a.userId", with the columns run through ColumnNameFormatter.
                        query += " ON $mainTable.$mainMapping = $right.$joinMapping"
                        break
                    }

                    if (mapping.leftTable == left && mapping.rightTable == mainTable) {
                        val mainMapping = ColumnNameFormatter.format(mapping.leftColumn)
                        val joinMapping = ColumnNameFormatter.format(mapping.rightColumn)
                        // Reversed mapping: the join table's column is leftColumn, so it is
                        // qualified by the alias.
                        query += " ON $right.$mainMapping = $mainTable.$joinMapping"
                        break
                    }
                }
            }
        }
        return query
    }

    fun flattenArgs(argsMap: HashMap<String, Array<String>?>?): Array<String>? {
        // A null or empty map gives null; a map whose values are all null gives an empty array.
        return if (argsMap == null || argsMap.size == 0) null else {
            var args = arrayOf<String>()
            for (arg in argsMap.values) {
                if (arg != null) {
                    args += arg
                }
            }
            args
        }
    }

    /**
     * Supplies the column pairs used to build each join's ON condition.
     */
    fun joins(): Array<JoinCondition>

}
