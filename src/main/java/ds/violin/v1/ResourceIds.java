/*
 * Lets framework code refer to the app's transparent theme without importing the app's R class.
 */
package ds.violin.v1;

/** Resource ids of the app that the framework refers to. */
public final class ResourceIds {
    public static final class StyleIds {
        public static final int Theme_Transparent = ai.hera.client.R.style.Theme_Transparent;
    }
}
