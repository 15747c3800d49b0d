package ds.violin.v1.database;

final public class Table {
    private final String name;
    private final Column[] columns;
    private final String constraints;

    /**
     * The columns array is stored and returned as given, so changes to it show through.
     * constraints skips the null check.
     */
    public Table(String name, Column[] columns, String constraints) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(columns, "columns");
        this.name = name;
        this.columns = columns;
        this.constraints = constraints;
    }

    public final String getName() {
        return this.name;
    }

    public final Column[] getColumns() {
        return this.columns;
    }

    public final String getConstraints() {
        return this.constraints;
    }
}
