package ai.hera.widget;

import ai.hera.client.R;

import android.view.ViewGroup;

import b.d.b.g;
import b.d.b.k;

import ds.violin.v1.activity.host.ViewHost;
import ds.violin.v1.model.entity.Model;
import ds.violin.v1.view.RecyclerViewHolder;

public final class SectionViewHolder extends RecyclerViewHolder {
	public SectionViewHolder(ViewHost host, ViewGroup parent, int layoutResId) {
		super(host, parent, layoutResId);
		// Java requires super first, so these checks run after the superclass has already received
		// host and parent.
		k.b(host, "on");
		k.b(parent, "parent");
	}

	/* Default-argument constructor: falls back to the section layout when bit 4 of the mask is set. */
	public SectionViewHolder(ViewHost host, ViewGroup parent, int layoutId, int mask, g defaultConstructorMarker) {
		// Only bit 4 of mask is consulted; any other bits keep the given layoutId.
		this(host, parent, (mask & 4) != 0 ? R.layout.section_under_fab : layoutId);
	}

	@Override
	public void bind(Model<?, ?> model, int position, int rowsPerPage) {
		k.b(model, "model");
	}
}
