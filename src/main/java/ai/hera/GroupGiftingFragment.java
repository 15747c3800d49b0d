/*
 * Framework dialog fragment that inflates the groupgifting_fragment layout; its screen name starts
 * as "groupgifting_fragment" and can be replaced by setScreenName, while the layout id never
 * changes.
 */
package ai.hera;

import ai.hera.client.R;

import ds.violin.v1.activity.ViolinDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupGiftingFragment extends ViolinDialogFragment {

    @NotNull
    private String screenName = "groupgifting_fragment";

    @Nullable
    private final Integer layoutId = R.layout.groupgifting_fragment;

    @Override
    public void setScreenName(@NotNull String s) {
        // Null is rejected here, which keeps getScreenName non-null.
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
