/*
 * A list screen built on ViolinDialogFragment that holds the recycler view, empty view, saved
 * scroll state, adapter and item listener. The list logic itself lives in ListHost.DefaultImpls,
 * which each override calls with this host. Saving and restoring run the parent's step first and
 * then the list state. View binding and refresh preparation run before the parent's handlers, so
 * the list parts are ready when the parent continues.
 */
package ds.violin.v1.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import ds.violin.v1.activity.api.ListHost;
import ds.violin.v1.activity.api.RecyclerAdapter;
import ds.violin.v1.activity.core.RecyclerAttacher;
import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.widget.IRecyclerView;

public abstract class BaseListActivity extends ViolinDialogFragment implements ListHost {

    /**
     * Public and also reachable through the getter and setter, so both routes reach the same view.
     */
    public IRecyclerView recyclerView;
    private View emptyView;
    private Parcelable listState;
    private Integer pageIndex;
    private RecyclerAdapter adapter;
    private RecyclerAttacher itemListener;
    /**
     * Final and always true, so canLoadMore only changes when a subclass overrides that method.
     */
    private final boolean hasMore = true;
    /**
     * Always true in the same way, which makes canRefresh true unless it is overridden.
     */
    private final boolean refreshable = true;

    //region Getters and Setters
    /** Get the recycler view showing the list. */
    public IRecyclerView getRecyclerView() {
        return recyclerView;
    }
    public View getEmptyView() {
        return emptyView;
    }
    public Parcelable getListState() {
        return listState;
    }
    public RecyclerAdapter getAdapter() {
        return adapter;
    }
    public RecyclerAttacher getItemListener() {
        return itemListener;
    }
    public Integer getPageIndex() {
        return pageIndex;
    }
    public boolean canLoadMore() {
        return hasMore;
    }
    public boolean canRefresh() {
        return refreshable;
    }

    public boolean isListEmpty() {
        // Emptiness is worked out by the shared ListHost logic, not from a stored flag.
        return ListHost.DefaultImpls.checkEmpty(this);
    }
    public void setListState(Parcelable listState) {
        this.listState = listState;
    }
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
    public void setAdapter(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }
    public void setItemListener(RecyclerAttacher itemListener) {
        this.itemListener = itemListener;
    }
    public void setRecyclerView(IRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
    //endregion

    @Override
    public void saveViolinState(Bundle outState) {
        super.saveViolinState(outState);

        // The list state goes into the bundle after the parent's state has been written.
        ListHost.DefaultImpls.saveListState(this, outState);
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);

        // Restored after the parent has restored its own state from the same bundle.
        ListHost.DefaultImpls.restoreListState(this, state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // The list views are bound before the parent's onViewCreated runs, so they already exist
        // when it does.
        ListHost.DefaultImpls.bindViews(this, view, savedState);

        super.onViewCreated(view, savedState);
    }

    @Override
    public void onError(Throwable ex) {
        ListHost.DefaultImpls.handleError(this, ex);
    }

    @Override
    public void loadMore() {
        ListHost.DefaultImpls.loadMore(this);
    }

    @Override
    public void refresh() {
        ListHost.DefaultImpls.refresh(this);
    }

    @Override
    public void onRefresh() {
        // The list is prepared for a refresh before the parent's refresh handling runs.
        ListHost.DefaultImpls.prepareRefresh(this);
        super.onRefresh();
    }

    @Override
    public View createHeaderView(IRecyclerView rv, ViewHost violin) {
        return ListHost.DefaultImpls.createHeaderView(this, rv, violin);
    }

    public View createItemView(IRecyclerView rv, ViewHost violin) {
        return ListHost.DefaultImpls.createItemView(this, rv, violin);
    }
}
