/*
 * Hosts the help-me-choose list screen. Each refresh makes sure one list fragment sits in the
 * fragment_helpmechoose container. Back first pops the fragment back stack and falls back to the
 * base activity only when nothing was popped.
 */
package ai.hera.helpmechoose;

import ai.hera.client.R;

import android.app.Fragment;
import android.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import ds.violin.v1.activity.BaseActivity;

public final class HMCActivity  extends BaseActivity {
    private String screenName = "hmc_activity";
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
        // A fragment already in the container, for example after the activity is recreated, is
        // reused, so refreshes don't add duplicates.
        if(fragment == null) {
            fragment = new HelpMeChooseListFragment();
        }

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
        // Short-circuit: the base handling runs only when popBackStackImmediate found nothing to
        // pop.
        return this.getFragmentManager().popBackStackImmediate() || super.consumeBack();
    }

    public HMCActivity() {
        this.layoutId = Integer.valueOf(R.layout.hmc_activity);
    }
}
