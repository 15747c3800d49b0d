/*
 * Defines a database schema that supplies its name, version, tables and create and upgrade
 * callbacks, and receives an SQLiteOpenHelper as the value it provides. DatabaseSchemaHelper.open
 * looks up or creates a SchemaOpenHelper in a static map keyed by database name and stores it on
 * the schema. createTables walks the schema's tables and issues a create statement for each
 * through SQLiteStatements.
 */
package ds.violin.v1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ds.violin.v1.data.core.Provider;

import java.util.HashMap;

public interface DatabaseSchema extends Provider<SQLiteOpenHelper> {
    final DatabaseSchemaCompanion companion = new DatabaseSchemaCompanion(null);

    final class DatabaseSchemaCompanion {
        /**
         * Static map from database name to its open helper, shared by every caller of the
         * companion and assigned when the companion instance is built.
         */
        private static HashMap<String, SQLiteOpenHelper> helpers;

        private DatabaseSchemaCompanion() {
            helpers = new HashMap<>();
        }

        public DatabaseSchemaCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final HashMap<String, SQLiteOpenHelper> getHelpers() {
            return helpers;
        }
    }

    final class DatabaseSchemaHelper {
        // One open helper per database name, shared by all schemas using that name.
        public static void open(DatabaseSchema databaseSchema, Context context) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            // The helper is built only on the first open for a name, so it keeps that first schema
            // and its version; later schemas with the same name reuse it, and the helper never
            // calls their own onCreate or onUpgrade.
            if (!DatabaseSchema.companion.getHelpers().containsKey(databaseSchema.getDatabaseName())) {
                DatabaseSchema.companion.getHelpers().put(databaseSchema.getDatabaseName(),
                        new SchemaOpenHelper(databaseSchema, context, databaseSchema.getDatabaseName(), null, databaseSchema.getVersion()));
            }
            SQLiteOpenHelper helper = DatabaseSchema.companion.getHelpers().get(databaseSchema.getDatabaseName());
            if (helper == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            // setData hands the shared helper to the schema.
            databaseSchema.setData(helper);
        }

        public static void createTables(DatabaseSchema databaseSchema, SQLiteDatabase database) {
            Table[] tables = databaseSchema.getTables();
            int length = tables.length;
            for (int i = 0; i < length; i++) {
                SQLiteStatements statements = SQLiteStatements.INSTANCE;
                Table table = tables[i];
                // The null check runs inside the loop, so a null database throws
                // NullPointerException only when the schema has at least one table; with an empty
                // array nothing happens.
                if (database == null) {
                    kotlin.jvm.internal.Intrinsics.throwNpe();
                }
                statements.createTable(table, database);
            }
        }
    }

    Table[] getTables();

    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    String getDatabaseName();

    int getVersion();
}
