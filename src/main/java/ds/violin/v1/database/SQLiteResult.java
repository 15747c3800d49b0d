/*
 * Pairs a query cursor with an integer count as an immutable value, with equality, hashing and
 * text form over both fields.
 */
package ds.violin.v1.database;

import android.database.Cursor;

final public class SQLiteResult {
    private final Cursor cursor;
    private final int count;

    /**
     * Neither argument is checked, so the cursor may be null.
     */
    public SQLiteResult(Cursor cursor, int count) {
        this.cursor = cursor;
        this.count = count;
    }

    public final Cursor getCursor() {
        return this.cursor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SQLiteResult)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.cursor, ((SQLiteResult) obj).cursor)
                    && this.count == ((SQLiteResult) obj).count;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Cursor currentCursor = this.cursor;
        // A null cursor counts as 0, so the hash reduces to count; for instance, a null cursor
        // with count 5 hashes to 5.
        return ((currentCursor != null ? currentCursor.hashCode() : 0) * 31) + this.count;
    }

    @Override
    public String toString() {
        return "SQLiteResult(cursor=" + this.cursor + ", count=" + this.count + ")";
    }
}
