/*
 * An AppCompatActivity that stores the ViolinActivity state in plain fields and forwards almost
 * every behaviour method to ViolinActivity.DefaultImpls with itself as the receiver. The platform
 * lifecycle overrides are where that shared logic joins in, and the order of each call against
 * super matters. The super calls on create, start, resume and pause are where the platform reports
 * to lifecycle callbacks such as AppActivityTracker, which calls onPreCreate, onStarted, setBusy
 * and the connectivity registration on this activity. The getters return the live maps and fields,
 * so callers that change a returned map change this activity's state.
 */
package ds.violin.v1.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ds.violin.v1.activity.api.NoState;
import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.activity.api.ViolinActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses get the whole ViolinActivity contract from this class and override the forwarding
 * methods or the empty saveState and restoreState hooks to add their own behaviour.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViolinActivity  {

    /** ViewHosts associated with this activity. */
    private final HashMap<String, ViewHost> fragments = new HashMap<>();

    /** Value associated with this activity. */
    private Object value;

    /** Extra data kept with the value. */
    private Serializable extraData = (Serializable) NoState.INSTANCE;

    /**
     * The lifecycle flags below are only stored here; the class itself never reads them to decide
     * anything.
     */
    private boolean shown;

    private boolean hidden;

    private boolean finishing;

    private boolean destroyed;

    /**
     * AppActivityTracker sets this to true on resume and back to false on pause.
     */
    private boolean busy;

    private boolean loaded;

    private boolean initialized;

    /** Resource id of the theme associated with this activity. */
    private int themeId = ViolinActivity.Defaults.THEME;

    /** Resource id of the menu associated with this activity. */
    private int menuRes = -1;

    private View rootView;

    private View appBarShadow;

    private boolean fullScreen;

    private boolean tabletMode;

    private boolean transparentStatus;

    /**
     * Returned as-is by getCallbacks, so entries added by callers stay with the activity.
     */
    private final Map<String, ViewHost.ViolinCallback> callbacks = new HashMap<>();

    /** Activity the interface calls go through, this one by default. */
    private ViolinActivity delegate = this;

    /**
     * Kept apart from the map of violins and replaced only through setViolin.
     */
    private ViewHost violin;

    private Integer themeIdValue;

    private Toolbar toolbar;

    //region Getters and Setters
    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }
    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    @Override
    public void setShown(boolean shown) {
        this.shown = shown;
    }
    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    @Override
    public void setViolinDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }
    @Override
    public void setViolinFinishing(boolean finishing) {
        this.finishing = finishing;
    }
    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    @Override
    public boolean isShown() {
        return this.shown;
    }
    @Override
    public boolean isHidden() {
        return this.hidden;
    }
    @Override
    public boolean isBusy() {
        return this.busy;
    }
    @Override
    public boolean isLoaded() {
        return this.loaded;
    }
    @Override
    public boolean isInitialized() {
        return this.initialized;
    }
    @Override
    public boolean isViolinFinishing() {
        return this.finishing;
    }
    @Override
    public boolean isViolinDestroyed() {
        return this.destroyed;
    }
    @Override
    public boolean isTabletMode() {
        return this.tabletMode;
    }
    @Override
    public boolean isFullScreen() {
        return this.fullScreen;
    }

    @Override
    public boolean isTransparentStatus() {
        return this.transparentStatus;
    }

    @Override
    public Map<String, ViewHost.ViolinCallback> getCallbacks() {
        return this.callbacks;
    }

    @Override
    public HashMap<String, ViewHost> getViolins() {
        // Hands out the map itself, not a copy, so callers see and change the same entries.
        return fragments;
    }

    @Override
    public Serializable getExtraData() {
        return this.extraData;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public int getThemeRes() {
        return this.themeId;
    }

    @Override
    public int getMenuRes() {
        return this.menuRes;
    }

    @Override
    public ViewHost getViolin() {
        return violin;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public View getAppBarShadow() {
        return appBarShadow;
    }

    @Override
    public void setAppBarShadow(View appBarShadow) {
        this.appBarShadow = appBarShadow;
    }

    @Override
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void setViolinActivity(ViolinActivity delegate) {
        // Replacing the delegate changes what getViolinActivity returns; it starts out as this
        // activity.
        this.delegate = delegate;
    }

    @Override
    public void setViolin(ViewHost violin) {
        this.violin = violin;
    }

    @Override
    public ViolinActivity getViolinActivity() {
        return delegate;
    }

    @Override
    public void setExtraData(Serializable extraData) {
        this.extraData = extraData;
    }

    @Override
    public Integer getThemeId() {
        return themeIdValue;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void setThemeRes(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Set the menu to use for this activity.
     * @param menuRes Target menu res id from the resources.
     */
    @Override
    public void setMenuRes(int menuRes) {
        this.menuRes = menuRes;
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    //endregion

    @Override
    public void onCreateViolins() {
        ViolinActivity.DefaultImpls.createViolins(this);
    }

    @Override
    public void onStarted() {
        ViolinActivity.DefaultImpls.onStart(this);
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        ViolinActivity.DefaultImpls.preCreate(this, savedInstanceState);
    }

    @Override
    public boolean isReady() {
        // Result comes wholly from the shared implementation; this class keeps no ready state of
        // its own.
        return ViolinActivity.DefaultImpls.isReady(this);
    }

    @Override
    public void initViews() {
        ViolinActivity.DefaultImpls.initViews(this);
    }

    @Override
    public void onDataReady() {
        ViolinActivity.DefaultImpls.onDataReady(this);
    }

    @Override
    public void onRefresh() {
        ViolinActivity.DefaultImpls.onRefresh(this);
    }

    @Override
    public void update() {
        ViolinActivity.DefaultImpls.update(this);
    }

    @Override
    public void onDestroyViolin() {
        ViolinActivity.DefaultImpls.onDestroyViolin(this);
    }

    @Override
    public boolean checkState() {
        return ViolinActivity.DefaultImpls.checkState(this);
    }

    @Override
    public boolean consumeBack() {
        // Its result decides in onBackPressed whether the platform back handling runs at all.
        return ViolinActivity.DefaultImpls.consumeBack(this);
    }

    @Override
    public void processIntent(Intent intent) {
        ViolinActivity.DefaultImpls.processIntent(this, intent);
    }

    /**
     * Empty hook, left for subclasses to read their saved Bundle.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void restoreValue(Serializable savedState) {
        ViolinActivity.DefaultImpls.restoreValue(this, savedState);
    }

    /**
     * Empty hook; onSaveInstanceState calls it after the platform has written its own state, so a
     * subclass adds to the same bundle.
     */
    public void saveState(Bundle outState) {

    }

    @Override
    public Serializable wrapState(Serializable state) {
        // Wrapping is done by the shared implementation with this activity as context; the state
        // passed in is not changed here.
        return ViolinActivity.DefaultImpls.wrapState(this, state);
    }

    @Override
    public void updateVisible(boolean visible) {
        ViolinActivity.DefaultImpls.updateVisible(this, visible);
    }

    @Override
    public void updateHidden(boolean hidden) {
        ViolinActivity.DefaultImpls.updateHidden(this, hidden);
    }

    @Override
    public void bindIntent(Intent intent) {
        ViolinActivity.DefaultImpls.bindIntent(this, intent);
    }

    @Override
    public void bindViolin(ViewHost violin) {
        ViolinActivity.DefaultImpls.bindViolin(this, violin);
    }

    @Override
    public void unbindViolin(ViewHost violin) {
        ViolinActivity.DefaultImpls.unbindViolin(this, violin);
    }

    @Override
    public void bindTarget(Object target, Serializable extraData) {
        ViolinActivity.DefaultImpls.bindTarget(this, target, extraData);
    }

    @Override
    public void unbindTarget(Object target, Serializable extraData) {
        ViolinActivity.DefaultImpls.unbindTarget(this, target, extraData);
    }

    @Override
    public void applyValue(Object target, Serializable extraData) {
        ViolinActivity.DefaultImpls.applyValue(this, target, extraData);
    }

    @Override
    public void applyValueWithOptions(Object target, Serializable extraData, Pair<View, String>[] transitions) {
        ViolinActivity.DefaultImpls.applyValueWithOptions(this, target, extraData, transitions);
    }

    @Override
    public boolean checkTarget(Object target, Serializable extraData) {
        return ViolinActivity.DefaultImpls.checkTarget(this, target, extraData);
    }

    @Override
    public void requestPermissions(String[] permissions) {
        ViolinActivity.DefaultImpls.requestPermissions(this, permissions);
    }

    @Override
    public void requirePermission(String permissionPackId, Function0<Unit> onAgreed) {
        ViolinActivity.DefaultImpls.requirePermission(this, permissionPackId, onAgreed);
    }

    @Override
    public boolean checkPermissions(String permissionPackId, String[] permissions, Function2<? super String[], ? super int[], Unit> completion) {
        return ViolinActivity.DefaultImpls.checkPermissions(this, permissionPackId, permissions, completion);
    }

    @Override
    public void onViolinStart() {
        ViolinActivity.DefaultImpls.startViolin(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        ViolinActivity.DefaultImpls.onViewReady(this, view, savedState);
    }

    @Override
    public List<Pair<View, String>> mapSharedViews(List<Pair<View, String>> sharedViewList) {
        return ViolinActivity.DefaultImpls.mapSharedViews(this, sharedViewList);
    }

    @Override
    public View inflateView(int resId, ViewGroup rootView, boolean attachNow) {
        return ViolinActivity.DefaultImpls.inflateView(this, resId, rootView, attachNow);
    }

    /**
     * Not part of the interface, but forwarded to the shared implementation the same way, which
     * creates and returns the dialog for the given tag.
     */
    public DialogFragment showDialog(Class<?> dialogClass, String tag) {
        return ViolinActivity.DefaultImpls.showDialog(this, dialogClass, tag);
    }

    public void removeDialog(String tag) {
        ViolinActivity.DefaultImpls.removeDialog(this, tag);
    }

    @Override
    public Bundle createTransitionBundle(Pair<View, String>[] transitions) {
        return ViolinActivity.DefaultImpls.createTransitionBundle(this, transitions);
    }

    @Override
    public void dispatchEvent(int id, int arg, Object extra) {
        ViolinActivity.DefaultImpls.dispatchEvent(this, id, arg, extra);
    }

    //region Activity Methods
    // Public, so Kotlin hosts whose interfaces declare these callbacks can override both.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The platform reports the creation to lifecycle callbacks from inside this super call,
        // which is where AppActivityTracker calls onPreCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // AppActivityTracker's onStarted hook and connectivity registration run from inside this
        // super call.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The tracker's pause handling, which clears busy and unregisters connectivity, runs from
        // inside this super call.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Torn down before super.onDestroy, so the violin cleanup still sees an activity that is
        // not yet destroyed.
        onDestroyViolin();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveState(outState);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so it happens before AppActivityTracker marks the activity
        // busy and registers it again.
        ViolinActivity.DefaultImpls.resume(this);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        // The shared handler sees the result before the platform and fragment dispatch in super.
        ViolinActivity.DefaultImpls.handlePermissionResult(this, reqCode, permissions, grantResults);
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Called only after super.onNewIntent has finished.
        ViolinActivity.DefaultImpls.handleNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Platform back handling (finishing or popping the back stack) happens only when
        // consumeBack returns false.
        if (!consumeBack())
            super.onBackPressed();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Forwarded after super, so fragments have had the result first.
        ViolinActivity.DefaultImpls.handleActivityResult(this, reqCode, resultCode, data);
    }
    //endregion
}
