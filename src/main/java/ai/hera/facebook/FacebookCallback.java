/*
 * Callback with a single no-argument method that reports completion, carrying no result or error.
 */
package ai.hera.facebook;

public interface FacebookCallback {
    public void onComplete();
}
