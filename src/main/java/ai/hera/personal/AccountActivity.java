/*
 * Account screen that combines a navigation drawer with a no-connection overlay. Drawer setup,
 * navigation and menu clicks are handed to DrawerActivity's default implementations, and showing
 * or hiding the overlay is handed to NoConnectionView's helper; both are given this activity.
 * Connectivity changes enter through onConnectivityChanged, which passes the state to the helper
 * before the base class reacts. onResume rebinds that state each time the screen comes back.
 */
package ai.hera.personal;

import ai.hera.DrawerActivity;
import ai.hera.api.NoConnectionView;

import ai.hera.client.R;

import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import ds.violin.v1.activity.BaseActivity;
import ds.violin.v1.view.binding.Navigation;

public final class AccountActivity  extends BaseActivity implements DrawerActivity, NoConnectionView {
    /**
     * Backs isConnected and is written by setConnected; it starts as true, so the screen counts as
     * connected until told otherwise.
     */
    private boolean navigationEnabled = true;
    private String screenName = "account_activity";
    private final Integer layoutId;
    private View noConnectionView;
    /**
     * Must be assigned through setDrawerLayout before getDrawerLayout is called, or that getter
     * throws.
     */
    public DrawerLayout drawerLayout;
    public android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    @Override
    public DrawerLayout getDrawerLayout() {
        DrawerLayout drawer = this.drawerLayout;
        if(drawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawer");
        }

        return drawer;
    }

    @Override
    public void setDrawerLayout( DrawerLayout drawerLayout) {
        Intrinsics.checkParameterIsNotNull(drawerLayout, "<set-?>");
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void setDrawerToggle(android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        Intrinsics.checkParameterIsNotNull(drawerToggle, "<set-?>");
        this.drawerToggle = drawerToggle;
    }

    @Override
    public void navigateTo( Navigation  transport) {
        Intrinsics.checkParameterIsNotNull(transport, "transport");
        DrawerActivity.DefaultImpls.navigateTo(this, transport);
    }

    @Override
    public void setScreenName( String  screenName) {
        Intrinsics.checkParameterIsNotNull(screenName, "<set-?>");
        this.screenName = screenName;
    }

    @Override
    public void setConnected(boolean connected) {
        this.navigationEnabled = connected;
    }

    @Override
    public android.support.v7.app.ActionBarDrawerToggle getDrawerToggle() {
        android.support.v7.app.ActionBarDrawerToggle toggle = this.drawerToggle;
        if(toggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawerToggle");
        }

        return toggle;
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Runs before the base class, so the overlay state is updated before the base handling of
        // the change.
        NoConnectionView.ConnectionViewHelper.setConnectedState(this, connected);
        super.onConnectivityChanged(connected);
    }

    @Override
    public boolean isConnected() {
        return this.navigationEnabled;
    }

    @Override
    public Integer getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void onRefresh() {
        // Drawer setup runs on every refresh, ahead of the base refresh.
        DrawerActivity.DefaultImpls.setupDrawer(this);
        super.onRefresh();
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem  item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Each menu item goes through drawer navigation; the base activity's handler is never
        // called.
        return DrawerActivity.DefaultImpls.onNavigationItemSelected(this, item);
    }

    @Override
    public void onResume() {
        super.onResume();
        NoConnectionView.ConnectionViewHelper.bindPlayingState(this);
    }

    @Override
    public View getNoConnectionView() {
        // Null until setNoConnectionView assigns a view.
        return this.noConnectionView;
    }

    @Override
    public void onConnectionChanged() {
        NoConnectionView.ConnectionViewHelper.updateNoConnectionView(this);
    }

    @Override
    public void setNoConnectionView( View noConnectionView) {
        this.noConnectionView = noConnectionView;
    }

    @Override
    public void showDisconnectedState() {
        NoConnectionView.ConnectionViewHelper.showNoConnectionView(this);
    }

    @Override
    public void showConnectedState() {
        NoConnectionView.ConnectionViewHelper.hideNoConnectionView(this);
    }

    public AccountActivity() {
        this.layoutId = Integer.valueOf(R.layout.personal_account_activity);
    }
}
