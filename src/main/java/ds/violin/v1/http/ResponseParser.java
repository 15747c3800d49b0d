/*
 * Describes a cancellable parser that turns a response stream or a string into an object, and
 * turns a parsed object back into text.
 */
package ds.violin.v1.http;

import ds.violin.v1.data.core.Cancellable;

import java.io.InputStream;
import java.nio.charset.Charset;

public interface ResponseParser extends Cancellable {
    Object parse(InputStream inputStream, Charset charset) throws Throwable;

    Object parseText(String input) throws Throwable;

    String serialize(Object response);

    final class ResponseParserDefaults {
        public static void applyDefaults(ResponseParser responseParser) {
            // The default behavior is the shared Cancellable interrupt default.
            Cancellable.CancellableDefaults.interrupt(responseParser);
        }
    }
}
