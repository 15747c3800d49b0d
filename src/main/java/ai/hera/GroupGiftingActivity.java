/*
 * Framework activity that inflates the groupgifting_activity layout; its screen name starts as
 * "groupgifting_activity" and can be replaced through setScreenName, while the layout id is fixed.
 */
package ai.hera;

import ai.hera.client.R;

import ds.violin.v1.activity.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupGiftingActivity extends BaseActivity {

    @NotNull
    private String screenName = "groupgifting_activity";

    @Nullable
    private final Integer layoutId = R.layout.groupgifting_activity;

    @Override
    public void setScreenName(@NotNull String s) {
        // Null is rejected, so getScreenName never returns null.
        Intrinsics.checkParameterIsNotNull(s, "<set-?>");
        screenName = s;
    }

    @Nullable
    @Override
    public Integer getLayoutId() {
        return layoutId;
    }

    @NotNull
    @Override
    public String getScreenName() {
        return screenName;
    }
}
