package ds.violin.v1.database;

import android.database.sqlite.SQLiteDatabase;

import b.d.a.m;
import ds.violin.v1.data.core.DatabaseExecutor;
import ds.violin.v1.data.core.Request;

/**
 * Executor for SQLiteDatabase recipients with Integer results. The defaults only forward to
 * DatabaseExecutor's defaults.
 */
public interface SQLiteRequestHandler extends DatabaseExecutor<Object, SQLiteDatabase, Integer> {
    final class SQLiteRequestHandlerDefaults {
        public static void applyDefaults(SQLiteRequestHandler handler) {
            DatabaseExecutor.RequestHandlerDefaults.applyDefaults(handler);
        }

        public static void execute(SQLiteRequestHandler handler, Request<Object> request, SQLiteDatabase recipient) {
            b.d.b.k.b(request, "request");
            b.d.b.k.b(recipient, "recipient");
            DatabaseExecutor.RequestHandlerDefaults.execute(handler, request, recipient);
        }

        public static boolean executeWithCompletion(SQLiteRequestHandler handler, m<? super Integer, ? super Throwable, b.m> completion) {
            b.d.b.k.b(completion, "completion");
            // The result of the shared executeWithCompletion is returned unchanged.
            return DatabaseExecutor.RequestHandlerDefaults.executeWithCompletion(handler, completion);
        }
    }
}
