/*
 * Help-me-choose entry screen that only supplies the hmc_entry_activity layout and a screen name
 * that setScreenName can replace; it adds no fragments or refresh steps.
 */
package ai.hera.helpmechoose;

import ai.hera.client.R;

import kotlin.jvm.internal.Intrinsics;

import ds.violin.v1.activity.BaseActivity;

public final class HMCEntryActivity  extends BaseActivity {
    private String screenName = "hmc_entry_activity";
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
    public String getScreenName() {
        return this.screenName;
    }

    public HMCEntryActivity() {
        this.layoutId = Integer.valueOf(R.layout.hmc_entry_activity);
    }
}
