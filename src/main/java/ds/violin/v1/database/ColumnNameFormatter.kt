/*
 * Returns the column name unchanged; SQLiteStatements builds column definitions from it.
 */
package ds.violin.v1.database

object ColumnNameFormatter {
    fun format(column: Column): String = column.name
}
