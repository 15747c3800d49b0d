package ai.hera.helpmechoose;

import ai.hera.client.R;

import android.view.ViewGroup;

import b.d.b.g;
import b.d.b.k;

import ds.violin.v1.activity.host.ViewHost;
import ds.violin.v1.data.model.ValueBinding;
import ds.violin.v1.ui.RecyclerViewHolder;
import ds.violin.v1.ui.binding.Screens;

/**
 * Recycler row showing one provider in the vote list.
 */
public final class ProviderVoteRow  extends RecyclerViewHolder {

    @Override
    public void bind( ValueBinding<?, ?>  model, int position, int viewType) {
        k.b(model, "model");
        // The model must contain a "name" value; it is bound to tv_name.
        bindValue(model.get("name"), R.id.tv_name, Screens.Companion.getTextMode());
        bindValue(".", R.id.iv_icon, Screens.Companion.getImageMode());
    }

    /**
     * The layout id is passed through unchanged here.
     */
    public ProviderVoteRow( ViewHost  on,  ViewGroup  parent, int layoutId) {
        super(on, parent, layoutId);
        k.b(on, "on");
        k.b(parent, "parent");
    }

    // Default-argument constructor: bit 4 of the mask selects the default row layout
    public ProviderVoteRow( ViewHost on, ViewGroup parent, int layoutId, int mask, g marker) {
        this(on, parent, (mask & 4) != 0 ? R.layout.hmc_provider_vote_row : layoutId);
    }
}
