/*
 * Lists the two join kinds, LEFT and INNER, that SQLiteQueryParams stores for each joined table.
 */
package ds.violin.v1.database;

public enum JoinType {
    LEFT,
    INNER
}
