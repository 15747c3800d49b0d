/*
 * Holds a column's name and integer type as an immutable value, with equality, hashing and text
 * form built from those two fields, plus a set of public integer flag constants.
 * DatabaseSchemaHelper.createTables passes tables holding these columns to
 * SQLiteStatements.createTable.
 */
package ds.violin.v1.database;

final public class Column {
    /**
     * These are single-bit values; of the flags declared further down, 3 is 1 plus 2, 7 is 1 plus
     * 2 plus 4, and 786432 is 262144 plus 524288.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_256 = 256;
    public static final int FLAG_512 = 512;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_2048 = 2048;
    public static final int FLAG_4096 = 4096;
    public static final int FLAG_8192 = 8192;
    public static final int FLAG_32768 = 32768;
    public static final int FLAG_65536 = 65536;
    public static final int FLAG_262144 = 262144;
    public static final Companion Companion = new Companion(null);
    private final String name;
    private final int type;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A null name is rejected here, so every constructed Column has a non-null name; type accepts
     * any int.
     */
    public Column(String name, int type) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
        this.type = type;
    }

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        // Two columns are equal when both name and type match; the same reference returns true at
        // once.
        if (this != obj) {
            return (obj instanceof Column)
                    && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.name, (Object) ((Column) obj).name)
                    && this.type == ((Column) obj).type;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String str = this.name;
        int i = 0;
        if (str != null) {
            i = str.hashCode();
        }
        // Combines the name hash with the type and treats a null name as 0; for example, name "a"
        // (hash 97) with type 2 gives 97 * 31 + 2 = 3009.
        return (i * 31) + this.type;
    }

    @Override
    public String toString() {
        return "Column(name=" + this.name + ", type=" + this.type + ")";
    }

    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;
    public static final int FLAG_7 = 7;
    public static final int FLAG_524288 = 524288;
    public static final int FLAG_786432 = 786432;
}
