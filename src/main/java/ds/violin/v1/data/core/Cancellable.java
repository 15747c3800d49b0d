/*
 * Cancel-flag contract; the default interrupt body sits in CancellableDefaults as a static method,
 * which DataSource and DatabaseExecutor call from their own interrupt overrides.
 */
package ds.violin.v1.data.core;

/**
 * Work that can be cancelled. interrupt() only raises the cancel flag unless an implementation
 * also stops its work.
 */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);

    default void interrupt() {
        CancellableDefaults.interrupt(this);
    }

    final class CancellableDefaults {
        public static void interrupt(Cancellable cancellable) {
            cancellable.setCancelled(true);
        }
    }
}
