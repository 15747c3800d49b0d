/*
 * Reads a response body as text. parse collects the stream's bytes into an in-memory buffer and
 * decodes them with the given charset, parseText returns its input unchanged, and serialize casts
 * the object back to String. parse checks the cancelled flag set through setCancelled between copy
 * passes, and interrupt runs the shared default before closing the buffer.
 */
package ds.violin.v1.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StreamResponseParser implements ResponseParser {
    private boolean cancelled;
    /**
     * The buffer lives as long as the parser and is never reset, so a second parse returns the
     * earlier text followed by the new.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    public Object parse(InputStream inputStream, Charset charset) throws Throwable {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inputStream, "responseStream");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(charset, "charset");
        // Copy into the buffer until the stream is drained or parsing is cancelled.
        while (kotlin.io.ByteStreamsKt.copyTo(inputStream, (OutputStream) this.buffer, 8192) > 0 && !isCancelled()) {
        }
        return this.buffer.toString(charset.name());
    }

    @Override
    public Object parseText(String input) throws Throwable {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(input, "input");
        return input;
    }

    @Override
    public String serialize(Object response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        // Any response that is not a String throws ClassCastException here.
        return (String) response;
    }

    @Override
    public void interrupt() {
        try {
            ResponseParser.ResponseParserDefaults.applyDefaults(this);
            this.buffer.close();
        } catch (Throwable thrown) {
            // The caller sees the original throwable from the default or from close, not a
            // wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
