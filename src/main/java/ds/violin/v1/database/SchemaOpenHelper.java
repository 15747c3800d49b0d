/*
 * Adapts SQLiteOpenHelper to a DatabaseSchema by forwarding the create and upgrade callbacks to
 * it. SQLiteOpenHelper calls onCreate when the database file is first created, and onUpgrade when
 * the stored version is lower than the one passed here.
 */
package ds.violin.v1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SchemaOpenHelper extends SQLiteOpenHelper {
    final DatabaseSchema schema;

    /**
     * factory may be null, as DatabaseSchemaHelper.open passes it.
     */
    SchemaOpenHelper(DatabaseSchema databaseSchema, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        schema = databaseSchema;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        this.schema.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        this.schema.onUpgrade(database, oldVersion, newVersion);
    }
}
