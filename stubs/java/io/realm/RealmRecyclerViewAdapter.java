// Replaces io.realm:android-adapters' io.realm.RealmRecyclerViewAdapter here (see Realm.java): with
// autoUpdate, the adapter redraws after each change of its results while it is attached.
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's adapter, this stub leaves getItemCount to subclasses.
 */
public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final RealmResults<T> data;
    private final boolean autoUpdate;
    private final RealmChangeListener<RealmResults<T>> listener = results -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(RealmResults<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (autoUpdate) data.addChangeListener(listener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (autoUpdate) data.removeChangeListener(listener);
    }
}
