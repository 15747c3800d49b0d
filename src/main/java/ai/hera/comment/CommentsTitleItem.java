/*
 * Recycler view holder for the comments title row; it shows a fixed layout and binds nothing from
 * the model.
 */
package ai.hera.comment;

import ai.hera.client.R;

import android.view.ViewGroup;

import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.view.RecyclerViewHolder;
import ds.violin.v1.model.modeling.ValueBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class CommentsTitleItem extends RecyclerViewHolder {

    public CommentsTitleItem(@NotNull ViewHost on, @NotNull ViewGroup parent, int layoutId) {
        super(on, parent, layoutId);

        Intrinsics.checkParameterIsNotNull(on, "on");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
    }

    @Override
    public void bind(@NotNull ValueBinding<?, ?> model, int position, int section) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        // no-op
    }

    public CommentsTitleItem(ViewHost host, ViewGroup parent, int layoutId, int mask, DefaultConstructorMarker marker) {
        // When bit 4 of mask is set, layoutId is replaced with R.layout.comments_title; the marker
        // argument is not used.
        this(host, parent, (mask & 4) != 0 ? R.layout.comments_title : layoutId);
    }
}
