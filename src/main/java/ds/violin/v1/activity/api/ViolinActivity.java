/*
 * Activity side of the ViewHost contract. The static methods of DefaultImpls hold its default
 * behaviour; they take the activity as first argument and call back through its interface methods,
 * so overriding one step changes the whole flow. preCreate sets the theme, content view and root
 * view, finds the toolbar, creates children and binds the saved state or the intent. resume then
 * starts the screen once it is ready, or refreshes it on later visits. Payloads travel as the
 * transport-data extra, absent payloads become NoState, and child hosts sit in getViolins keyed by
 * screen name.
 */
package ds.violin.v1.activity.api;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ds.violin.v1.AppGlobals;
import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.cache.ConnectivityReceiver;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ViewHost that is an activity. Its behaviour lives in {@link DefaultImpls}, which BaseActivity
 * forwards to; the payload of an activity travels as the "transport-data" extra.
 */
public interface ViolinActivity extends ViewHost, ConnectivityReceiver.ConnectivityListener {

    void setBusy(boolean busy);

    boolean isBusy();

    void setLoaded(boolean loaded);

    boolean isLoaded();

    void setShown(boolean shown);

    boolean isShown();

    void setHidden(boolean hidden);

    boolean isHidden();

    void setViolinDestroyed(boolean destroyed);

    boolean isViolinDestroyed();

    void setViolinFinishing(boolean finishing);

    boolean isViolinFinishing();

    boolean isTabletMode();

    boolean isFullScreen();

    boolean isTransparentStatus();

    /**
     * After bindIntent this is never null: a missing payload is stored as NoState.
     */
    Serializable getExtraData();

    void setExtraData(Serializable extraData);

    /**
     * Set by restoreValue, from applyValue, a pending value or an activity result.
     */
    Object getValue();

    void setValue(Object value);

    int getThemeRes();

    void setThemeRes(int themeRes);

    int getMenuRes();

    void setMenuRes(int menuRes);

    Toolbar getToolbar();

    void setToolbar(Toolbar toolbar);

    View getAppBarShadow();

    void setAppBarShadow(View appBarShadow);

    void onPreCreate(Bundle savedInstanceState);

    void onCreateViolins();

    void onStarted();

    boolean isReady();

    void initViews();

    void onDataReady();

    void update();

    void onDestroyViolin();

    /** Receives the payload of the starting intent; returns what is kept as extra data. */
    @NotNull
    Serializable wrapState(@Nullable Serializable state);

    void processIntent(Intent intent);

    void bindIntent(Intent intent);

    void restoreState(Bundle savedInstanceState);

    void onViewCreated(View view, Bundle savedState);

    void bindTarget(Object target, Serializable extraData);

    void unbindTarget(Object target, Serializable extraData);

    void applyValue(Object target, Serializable extraData);

    void applyValueWithOptions(Object target, Serializable extraData, Pair<View, String>[] transitions);

    boolean checkTarget(Object target, Serializable extraData);

    List<Pair<View, String>> mapSharedViews(List<Pair<View, String>> sharedViewList);

    Bundle createTransitionBundle(Pair<View, String>[] transitions);

    default void openActivity(Class<?> target) {
        openActivity(target, null);
    }

    default void openActivity(Class<?> target, Serializable payload) {
        // Sends no transition options; applyValueWithOptions is the path that passes them.
        Companion.startActivity((Context) this, target, payload, null);
    }

    /** Starts target as the only activity of a new task and finishes this one. */
    default void openRootActivity(Class<?> target) {
        // NEW_TASK with CLEAR_TASK removes every activity of the task before target starts. No
        // action or payload is set, so target's processIntent does not bind this intent.
        Intent intent = new Intent((Context) this, target)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ((Context) this).startActivity(intent);
        ((Activity) this).finish();
    }

    default void onLogin() {
    }

    default void onLogout() {
    }

    @Override
    default void onConnectivityChanged(boolean connected) {
        // The values are copied so a child may bind or unbind while being told; only children that
        // implement the listener are called.
        for (ViewHost child : new ArrayList<>(getViolins().values())) {
            if (child instanceof ConnectivityReceiver.ConnectivityListener)
                ((ConnectivityReceiver.ConnectivityListener) child).onConnectivityChanged(connected);
        }
    }

    /** Result of an activity this one started; data is the result Intent or null. */
    default void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    final class Defaults {
        /** Keep the theme of the manifest. */
        public static final int THEME = 0;

        private Defaults() {
        }
    }

    final class Actions {
        /**
         * processIntent binds intents that carry this action or the transport-data extra.
         */
        public static final String action = "ds.violin.v1.action.TRANSPORT";

        private Actions() {
        }
    }

    final class Companion {
        private Companion() {
        }

        public static void startActivity(Context ctx, Class<?> target, Serializable payload, Bundle options) {
            Intent intent = new Intent(ctx, target).setAction(Actions.action);
            if (payload != null)
                intent.putExtra("transport-data", payload);
            // Starting from a context that is not an activity, such as the application context,
            // needs NEW_TASK.
            if (!(ctx instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // options is null for a plain start, or a transition bundle from
            // createTransitionBundle.
            ctx.startActivity(intent, options);
        }
    }

    final class DefaultImpls {
        /** Values applied to a screen by name, delivered when that screen resumes. */
        private static final HashMap<String, Serializable> pendingValues = new HashMap<>();

        private DefaultImpls() {
        }

        public static void preCreate(ViolinActivity a, Bundle saved) {
            Activity activity = (Activity) a;
            // The theme has to be set before setContentView inflates the layout, or the views miss
            // it.
            if (a.getThemeRes() != Defaults.THEME)
                activity.setTheme(a.getThemeRes());
            Integer layoutId = a.getLayoutId();
            if (layoutId != null) {
                activity.setContentView(layoutId);
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The root view is the layout's top view, the first child of android.R.id.content;
                // an empty content falls back to the content frame itself. Without a layout id the
                // root view is not set here.
                a.setRootView(content.getChildCount() > 0 ? content.getChildAt(0) : content);
            }
            // initViews runs after the root view is set because it searches that view for a
            // Toolbar.
            a.initViews();
            a.onCreateViolins();
            // A recreated activity takes its saved state instead of the intent, so the payload is
            // not bound again over restored values.
            if (saved != null)
                a.restoreState(saved);
            else
                a.processIntent(activity.getIntent());
            // Gets a null view when the activity declared no layout and no earlier step set the
            // root view.
            a.onViewCreated(a.getRootView(), saved);
        }

        public static void createViolins(ViolinActivity a) {
        }

        public static void onStart(ViolinActivity a) {
            a.setShown(true);
        }

        public static void initViews(ViolinActivity a) {
            // Only AppCompat activities with a root view search for a toolbar.
            if (!(a instanceof AppCompatActivity) || a.getRootView() == null)
                return;
            AppCompatActivity activity = (AppCompatActivity) a;
            Toolbar toolbar = findToolbar(a.getRootView());
            // An action bar already present is kept, and the found toolbar is then not recorded
            // either.
            if (toolbar != null && activity.getSupportActionBar() == null) {
                activity.setSupportActionBar(toolbar);
                a.setToolbar(toolbar);
            }
        }

        /**
         * Searches depth first in child order, checking the view itself first; the first toolbar
         * found wins.
         */
        private static Toolbar findToolbar(View view) {
            if (view instanceof Toolbar)
                return (Toolbar) view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    Toolbar found = findToolbar(group.getChildAt(i));
                    if (found != null)
                        return found;
                }
            }
            return null;
        }

        public static boolean isReady(ViolinActivity a) {
            // resume starts the screen only when this holds.
            return a.getRootView() != null && !a.isViolinFinishing() && !a.isViolinDestroyed();
        }

        public static void startViolin(ViolinActivity a) {
            a.onRefresh();
        }

        public static void onRefresh(ViolinActivity a) {
            // An onRefresh override that never reaches these defaults leaves isInitialized false,
            // so resume keeps trying to start the screen and never consumes its refresh marks.
            a.setInitialized(true);
            a.setLoaded(true);
        }

        public static void onDataReady(ViolinActivity a) {
            // Before the first refresh nothing happens; resume starts the screen later.
            if (a.isInitialized())
                a.onRefresh();
        }

        public static void update(ViolinActivity a) {
            if (a.isInitialized())
                a.onRefresh();
        }

        public static void onDestroyViolin(ViolinActivity a) {
            // Marked destroyed first, so isReady and checkState are false while children are
            // unbound.
            a.setViolinDestroyed(true);
            // Iterates a copy because unbindViolin removes entries from the same map.
            for (ViewHost child : new ArrayList<>(a.getViolins().values()))
                a.unbindViolin(child);
        }

        public static boolean checkState(ViolinActivity a) {
            // Unlike isReady, also asks the activity whether it is finishing and ignores the root
            // view.
            return !a.isViolinFinishing() && !a.isViolinDestroyed() && !((Activity) a).isFinishing();
        }

        public static boolean consumeBack(ViolinActivity a) {
            for (ViewHost child : new ArrayList<>(a.getViolins().values())) {
                // The activity is skipped if it sits in its own map; the first child that consumes
                // back stops the search.
                if (child != a && child.consumeBack())
                    return true;
            }
            return false;
        }

        public static void processIntent(ViolinActivity a, Intent intent) {
            // Intents with neither the action nor the extra leave the extra data as it was.
            if (intent != null && (Actions.action.equals(intent.getAction()) || intent.hasExtra("transport-data")))
                a.bindIntent(intent);
        }

        public static void bindIntent(ViolinActivity a, Intent intent) {
            // An intent with the action but no extra gives null here, which the default wrapState
            // turns into NoState.
            Serializable kept = a.wrapState(intent.getSerializableExtra("transport-data"));
            // Keeps extra data non-null even if an override of wrapState returns null.
            a.setExtraData(kept != null ? kept : NoState.INSTANCE);
        }

        public static Serializable wrapState(ViolinActivity a, Serializable state) {
            return state != null ? state : NoState.INSTANCE;
        }

        public static void restoreValue(ViolinActivity a, Serializable value) {
            a.setValue(value);
            // Before the first refresh the value is only stored, and that refresh then uses it.
            if (a.isInitialized())
                a.onRefresh();
        }

        public static void updateVisible(ViolinActivity a, boolean visible) {
            a.setShown(visible);
            for (ViewHost child : new ArrayList<>(a.getViolins().values()))
                child.updateVisible(visible);
        }

        public static void updateHidden(ViolinActivity a, boolean hidden) {
            a.setHidden(hidden);
            for (ViewHost child : new ArrayList<>(a.getViolins().values()))
                child.updateHidden(hidden);
        }

        public static void bindViolin(ViolinActivity a, ViewHost violin) {
            // A host with the same screen name replaces the earlier one in the map; the earlier
            // host keeps its violin pointer.
            a.getViolins().put(violin.getScreenName(), violin);
            violin.setViolin(a);
        }

        public static void unbindViolin(ViolinActivity a, ViewHost violin) {
            // Only the entry that is this very host is removed, so unbinding a replaced host
            // leaves its successor bound.
            if (a.getViolins().get(violin.getScreenName()) == violin)
                a.getViolins().remove(violin.getScreenName());
            if (violin.getViolin() == a)
                violin.setViolin(null);
        }

        public static void bindTarget(ViolinActivity a, Object target, Serializable extraData) {
            // Targets that are not hosts are ignored.
            if (target instanceof ViewHost)
                a.bindViolin((ViewHost) target);
        }

        public static void unbindTarget(ViolinActivity a, Object target, Serializable extraData) {
            if (target instanceof ViewHost)
                a.unbindViolin((ViewHost) target);
        }

        /**
         * A Class target is opened with the value as payload, a ViewHost gets it as a restored
         * value, and a screen name gets it now if that screen is this one or a child, else when
         * that screen resumes.
         */
        public static void applyValue(ViolinActivity a, Object target, Serializable extraData) {
            if (target instanceof Class) {
                a.openActivity((Class<?>) target, extraData);
            } else if (target instanceof ViewHost) {
                ((ViewHost) target).restoreValue(extraData);
            } else if (target instanceof String) {
                ViewHost child = a.getViolins().get(target);
                // The activity's own name is checked before its children, so it wins over a child
                // with the same name. Example: with no child named "x", applyValue(a, "x", v)
                // stores v until a screen named "x" resumes and restoreValue receives it.
                if (target.equals(a.getScreenName()))
                    a.restoreValue(extraData);
                else if (child != null)
                    child.restoreValue(extraData);
                else
                    pendingValues.put((String) target, extraData);
            }
        }

        public static void applyValueWithOptions(ViolinActivity a, Object target, Serializable extraData,
                                                 Pair<View, String>[] transitions) {
            // Only a Class target uses the transitions; other targets go through applyValue
            // without them.
            if (target instanceof Class)
                Companion.startActivity((Context) a, (Class<?>) target, extraData, a.createTransitionBundle(transitions));
            else
                a.applyValue(target, extraData);
        }

        public static boolean checkTarget(ViolinActivity a, Object target, Serializable extraData) {
            // Matches the three target kinds applyValue handles; applyValue ignores any other.
            return target instanceof Class || target instanceof String || target instanceof ViewHost;
        }

        public static List<Pair<View, String>> mapSharedViews(ViolinActivity a, List<Pair<View, String>> sharedViewList) {
            return sharedViewList;
        }

        @SuppressWarnings("unchecked")
        public static Bundle createTransitionBundle(ViolinActivity a, Pair<View, String>[] transitions) {
            // Scene transitions need API 21 and at least one shared view; otherwise null gives a
            // plain start.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || transitions == null || transitions.length == 0)
                return null;
            return ActivityOptions.makeSceneTransitionAnimation((Activity) a, transitions).toBundle();
        }

        public static void onViewReady(ViolinActivity a, View view, Bundle savedState) {
        }

        public static View inflateView(ViolinActivity a, int resId, ViewGroup rootView, boolean attachNow) {
            return ViewHost.DefaultImpls.inflateView(a, resId, rootView, attachNow);
        }

        public static DialogFragment showDialog(ViolinActivity a, Class<?> dialogClass, String tag) {
            return ViewHost.DefaultImpls.showDialog(a, dialogClass, tag);
        }

        public static void removeDialog(ViolinActivity a, String tag) {
            FragmentManager manager = ((Activity) a).getFragmentManager();
            // Runs queued transactions so a dialog just committed is found by its tag.
            manager.executePendingTransactions();
            DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
            // Dismissing with state loss allowed avoids an exception when the state was already
            // saved.
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
        }

        public static void dispatchEvent(ViolinActivity a, int id, int arg, Object extra) {
            ViewHost.DefaultImpls.dispatchEvent(a, id, arg, extra);
        }

        public static void requestPermissions(ViolinActivity a, String[] permissions) {
            ViewHost.DefaultImpls.requestPermissions(a, permissions);
        }

        public static void requirePermission(ViolinActivity a, String permissionPackId, Function0<Unit> onAgreed) {
            ViewHost.DefaultImpls.requirePermission(a, permissionPackId, onAgreed);
        }

        public static boolean checkPermissions(ViolinActivity a, String permissionPackId, String[] permissions,
                                               Function2<? super String[], ? super int[], Unit> completion) {
            return ViewHost.DefaultImpls.checkPermissions(a, permissionPackId, permissions, completion);
        }

        /**
         * Delivers values applied to this screen while it was away, refreshes it when its screen
         * name was marked for refresh, and starts it the first time it is ready.
         */
        public static void resume(ViolinActivity a) {
            String name = a.getScreenName();
            // A pending value is delivered first: before the first start restoreValue only stores
            // it, and onViolinStart then refreshes with it.
            if (pendingValues.containsKey(name))
                a.restoreValue(pendingValues.remove(name));
            if (!a.isInitialized()) {
                // Without a root view, or while finishing or destroyed, the screen stays unstarted
                // until a later resume.
                if (a.isReady())
                    a.onViolinStart();
            } else {
                // Later visits tell children the screen is visible, and refresh only when its name
                // was marked.
                a.updateVisible(true);
                if (AppGlobals.App.shouldRefresh(name))
                    a.onRefresh();
            }
        }

        public static void handlePermissionResult(ViolinActivity a, int requestCode, String[] permissions, int[] grantResults) {
            // Results go to ViewHost.Permissions by request code, not through this activity.
            ViewHost.Permissions.deliver(requestCode, permissions, grantResults);
        }

        public static void handleNewIntent(ViolinActivity a, Intent intent) {
            ((Activity) a).setIntent(intent);
            // The intent is set first so getIntent returns the new one; its payload replaces the
            // extra data when it carries one.
            a.processIntent(intent);
            if (a.isInitialized())
                a.onRefresh();
        }

        public static void handleActivityResult(ViolinActivity a, int requestCode, int resultCode, Intent data) {
            // A payload in the result becomes the value before onActivityResult receives the
            // Intent.
            if (data != null && data.hasExtra("transport-data"))
                a.restoreValue(data.getSerializableExtra("transport-data"));
            a.onActivityResult(requestCode, resultCode, data);
        }
    }
}
