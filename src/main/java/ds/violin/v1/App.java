package ds.violin.v1;

import android.app.Application;

import ds.violin.v1.database.DatabaseSchema;
import ds.violin.v1.http.HttpRequest;

import java.util.HashMap;

/**
 * Base {@link Application} that registers the HTTP sessions and SQLite open helpers when created.
 */
public class App extends Application implements AppGlobals {

    /**
     * Register HTTP sessions and SQLite open helpers.
     * @param application        The application.
     * @param httpSessions       Sessions taken from {@link HttpRequest}.
     * @param sqliteOpenHelpers  Open helpers taken from {@link DatabaseSchema}.
     */
    public void initialize(Application application, HashMap<?, ?> httpSessions, HashMap<?, ?> sqliteOpenHelpers) {
        // All registration is done by the AppGlobals default implementation.
        AppGlobals.DefaultImpls.init(this, application, httpSessions, sqliteOpenHelpers);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the Application is set up first. This instance is passed
        // both as the globals owner and as the application.
        initialize(this, HttpRequest.Helper.getCache(), DatabaseSchema.companion.getHelpers());
    }
}
