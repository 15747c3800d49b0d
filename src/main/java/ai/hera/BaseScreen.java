/*
 * Base screen that adds two shared behaviours to the framework activity: login-session handling
 * through the FacebookSession default helpers, and a no-connection view shown and hidden through
 * NoConnectionView.ConnectionViewHelper. Login, logout, resume and connectivity callbacks forward
 * to those helpers around the superclass calls. The connected flag and the no-connection view are
 * the only state kept here, and the helpers reach them through the interface accessors.
 */
package ai.hera;

import ai.hera.api.NoConnectionView;
import ai.hera.facebook.FacebookSession;

import android.view.View;

import ds.violin.v1.activity.BaseActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public abstract class BaseScreen extends BaseActivity implements NoConnectionView, FacebookSession {

    /**
     * Backs isConnected and setConnected; it starts true, so the screen counts as connected until
     * a connectivity change says otherwise.
     */
    private boolean visible = true;
    private View noConnectionView;

    @NotNull
    @Override
    public Serializable wrapState(@Nullable Serializable payload) {
        FacebookSession.DefaultImpls.storeSession(this, payload);

        return super.wrapState(payload);
    }

    @Override
    public void setConnected(boolean flag) {
        visible = flag;
    }

    @Override
    public void onConnectivityChanged(boolean state) {
        NoConnectionView.ConnectionViewHelper.setConnectedState(this, state);
        super.onConnectivityChanged(state);
    }

    @Override
    public boolean isConnected() {
        return visible;
    }

    @Override
    public boolean isReady() {
        // A screen is ready only when the framework reports it ready and checkLoggedIn also
        // returns true.
        return super.isReady() && FacebookSession.DefaultImpls.checkLoggedIn(this);
    }

    @Override
    public void onLogout() {
        FacebookSession.DefaultImpls.clearLoginFlag(this);

        super.onLogout();
    }

    @Override
    public void onLogin() {
        super.onLogin();

        FacebookSession.DefaultImpls.refreshPush(this);
    }

    @Override
    public boolean isLoggedIn() {
        return FacebookSession.DefaultImpls.requireLogin(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        NoConnectionView.ConnectionViewHelper.bindPlayingState(this);
    }

    @Override
    public View getNoConnectionView() {
        return noConnectionView;
    }

    @Override
    public void onConnectionChanged() {
        NoConnectionView.ConnectionViewHelper.updateNoConnectionView(this);
    }

    @Override
    public void setNoConnectionView(@Nullable View view) {
        noConnectionView = view;
    }

    @Override
    public void showDisconnectedState() {
        NoConnectionView.ConnectionViewHelper.showNoConnectionView(this);
    }

    @Override
    public void showConnectedState() {
        NoConnectionView.ConnectionViewHelper.hideNoConnectionView(this);
    }
}
