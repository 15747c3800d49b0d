/*
 * Recycler view holder for section rows, built on the ds.violin RecyclerViewHolder.
 */
package ai.hera.widget;

import ai.hera.client.R;

import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.model.modeling.ValueBinding;
import ds.violin.v1.view.RecyclerViewHolder;

public final class SectionViewHolder extends RecyclerViewHolder {
	public SectionViewHolder(ViewHost host, ViewGroup parent, int layoutResId) {
		super(host, parent, layoutResId);
		// Java requires the super call to come first, so these null checks run only after the
		// superclass has already received host and parent.
		Intrinsics.checkParameterIsNotNull(host, "on");
		Intrinsics.checkParameterIsNotNull(parent, "parent");
	}

	/* Default-argument constructor: falls back to the section layout when bit 4 of the mask is set. */
	public SectionViewHolder(ViewHost host, ViewGroup parent) {
		// Delegates with R.layout.section_under_fab as the layout resource.
		this(host, parent, R.layout.section_under_fab);
	}

	@Override
	public void bind(ValueBinding<?, ?> model, int position, int section) {
		// Overrides bind without calling the superclass version, and reads none of its arguments
		// beyond this null check.
		Intrinsics.checkParameterIsNotNull(model, "model");
	}
}
