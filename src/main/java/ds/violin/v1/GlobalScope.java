package ds.violin.v1;

/**
 * Holds the global scope tag.
 */
public final class GlobalScope {

    /**
     * There is no setter, so the tag is always "GLOBAL".
     */
    private static String tag = "GLOBAL";

    public static String getTag() {
        return tag;
    }
}
