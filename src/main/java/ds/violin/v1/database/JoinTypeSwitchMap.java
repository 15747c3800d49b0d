package ds.violin.v1.database;

final public class JoinTypeSwitchMap {
    // Switch case index per join type; types not listed map to 0.
    public static final int[] $SwitchMap$ds$violin$v1$data$database$JoinType = new int[JoinType.values().length];

    static {
        // LEFT is not set here, so it keeps the array's default of 0.
        $SwitchMap$ds$violin$v1$data$database$JoinType[JoinType.INNER.ordinal()] = 1;
    }
}
