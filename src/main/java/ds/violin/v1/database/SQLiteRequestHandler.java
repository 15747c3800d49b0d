/*
 * Specializes the request executor for SQLite, with Object requests, an SQLiteDatabase recipient
 * and Integer results. The nested defaults class holds static bodies for the handler's default
 * behavior. Each one null-checks its non-null parameters and then forwards to the matching
 * DatabaseExecutor.RequestHandlerDefaults method with the same handler.
 */
package ds.violin.v1.database;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.functions.Function2;
import ds.violin.v1.data.core.DatabaseExecutor;
import ds.violin.v1.data.core.Request;

public interface SQLiteRequestHandler extends DatabaseExecutor<Object, SQLiteDatabase, Integer> {
    final class SQLiteRequestHandlerDefaults {
        public static void applyDefaults(SQLiteRequestHandler handler) {
            DatabaseExecutor.RequestHandlerDefaults.applyDefaults(handler);
        }

        /**
         * Both request and recipient must be non-null; the check throws before anything is
         * forwarded.
         */
        public static void execute(SQLiteRequestHandler handler, Request<Object> request, SQLiteDatabase recipient) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(recipient, "recipient");
            DatabaseExecutor.RequestHandlerDefaults.execute(handler, request, recipient);
        }

        /**
         * Returns whatever the shared default returns; completion must not be null.
         */
        public static boolean executeWithCompletion(SQLiteRequestHandler handler, Function2<? super Integer, ? super Throwable, kotlin.Unit> completion) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(completion, "completion");
            return DatabaseExecutor.RequestHandlerDefaults.executeWithCompletion(handler, completion);
        }
    }
}
