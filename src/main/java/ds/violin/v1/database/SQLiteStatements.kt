/*
 * Builds and runs CREATE TABLE statements: each column becomes its formatted name followed by
 * words chosen from its type bits, and a Table's optional constraints text follows the columns.
 */
package ds.violin.v1.database

import android.database.sqlite.SQLiteDatabase

/**
 * Schema statements. Column.type: bits FLAG_7 = 1 INTEGER, 2 TEXT, 3 REAL, 4 BLOB; FLAG_256
 * PRIMARY KEY, FLAG_512 AUTOINCREMENT, FLAG_1024 NOT NULL, FLAG_2048 UNIQUE.
 */
object SQLiteStatements {
    fun createTable(table: Table, database: SQLiteDatabase) {
        val columns = table.columns.joinToString(", ") { columnDefinition(it) }
        val constraints = table.constraints?.let { ", $it" } ?: ""
        // IF NOT EXISTS leaves an existing table untouched, so a changed definition is not applied
        // to it.
        database.execSQL("CREATE TABLE IF NOT EXISTS ${table.name} ($columns$constraints)")
    }

    private fun columnDefinition(column: Column): String {
        val type = column.type
        val sql = StringBuilder(ColumnNameFormatter.format(column))
        // A masked value other than 1 to 4 appends no type word.
        when (type and Column.FLAG_7) {
            1 -> sql.append(" INTEGER")
            2 -> sql.append(" TEXT")
            3 -> sql.append(" REAL")
            4 -> sql.append(" BLOB")
        }
        if (type and Column.FLAG_256 != 0) sql.append(" PRIMARY KEY")
        if (type and Column.FLAG_512 != 0) sql.append(" AUTOINCREMENT")
        if (type and Column.FLAG_1024 != 0) sql.append(" NOT NULL")
        if (type and Column.FLAG_2048 != 0) sql.append(" UNIQUE")
        return sql.toString()
    }
}
