package ds.violin.v1.database

/**
 * leftTable.leftColumn = rightTable.rightColumn
 */
class JoinCondition(val leftTable: String, val leftColumn: Column, val rightTable: String, val rightColumn: Column)
