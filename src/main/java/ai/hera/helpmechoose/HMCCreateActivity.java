/*
 * Hosts the help-me-choose creation screen. It uses the same hmc_activity layout and
 * fragment_helpmechoose container as HMCActivity, and on each refresh adds a
 * HelpMeChooseCreateFragment only if the container holds no fragment yet.
 */
package ai.hera.helpmechoose;

import ai.hera.client.R;

import android.app.Fragment;
import android.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import ds.violin.v1.activity.BaseActivity;

public final class HMCCreateActivity  extends BaseActivity {
    private String screenName = "hmc_create_activity";
    private final Integer layoutId;

    @Override
    public void setScreenName( String  screenName) {
        Intrinsics.checkParameterIsNotNull(screenName, "<set-?>");
        this.screenName = screenName;
    }

    @Override
    public Integer getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_helpmechoose);
        if(fragment == null) {
            fragment = new HelpMeChooseCreateFragment();
        }

        // A fragment found by id is already added, so the transaction runs only for a newly
        // created one.
        if(!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.fragment_helpmechoose, fragment).commit();
        }

    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public boolean consumeBack() {
        // Back pops a fragment transaction first; only when nothing was popped does the base class
        // decide.
        return this.getFragmentManager().popBackStackImmediate() || super.consumeBack();
    }

    public HMCCreateActivity() {
        this.layoutId = Integer.valueOf(R.layout.hmc_activity);
    }
}
