/*
 * List row for a provider in a vote list: binds the model's name value to the name text view and
 * passes the literal key "." to the icon image binding.
 */
package ai.hera.helpmechoose;

import ai.hera.client.R;

import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.model.modeling.ValueBinding;
import ds.violin.v1.view.RecyclerViewHolder;
import ds.violin.v1.ui.binding.Screens;

public final class ProviderVoteRow  extends RecyclerViewHolder {

    @Override
    public void bind( ValueBinding<?, ?>  model, int position, int viewType) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        bindCurrent(model.get("name"), R.id.tv_name, Screens.TEXT);
        bindCurrent(".", R.id.iv_icon, Screens.IMAGE);
    }

    public ProviderVoteRow( ViewHost  on,  ViewGroup  parent, int layoutId) {
        super(on, parent, layoutId);
        Intrinsics.checkParameterIsNotNull(on, "on");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
    }

    // Default-argument constructor: bit 4 of the mask selects the default row layout
    public ProviderVoteRow( ViewHost on, ViewGroup parent, int layoutId, int mask, DefaultConstructorMarker marker) {
        // For mask 4 (binary 100), the given layoutId is ignored and hmc_provider_vote_row is
        // used; for mask 0, the layoutId passed in is kept.
        this(on, parent, (mask & 4) != 0 ? R.layout.hmc_provider_vote_row : layoutId);
    }
}
