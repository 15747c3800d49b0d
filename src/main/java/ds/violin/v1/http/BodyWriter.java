/*
 * Describes a cancellable request body that reports its length and writes itself to a character
 * Writer.
 */
package ds.violin.v1.http;

import ds.violin.v1.data.core.Cancellable;

import java.io.IOException;
import java.io.Writer;

public interface BodyWriter extends Cancellable {
    int length();

    void writeTo(Writer writer) throws IOException;

    final class BodyWriterDefaults {
        public static void applyDefaults(BodyWriter bodyWriter) {
            // The default behavior is the shared Cancellable interrupt default.
            Cancellable.CancellableDefaults.interrupt(bodyWriter);
        }
    }
}
