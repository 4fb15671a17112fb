// Replaces Realm Java's io.realm.RealmResults here (see Realm.java): a live list, its query run again
// whenever the store changed; iteration goes over a snapshot.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<RealmObject> rows;
    private int seen;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<RealmObject> rows() {
        if (rows == null || seen != query.realm.store.changes) {
            rows = query.rows(sortField, sortOrder);
            seen = query.realm.store.changes;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return query.wrap(rows().get(index));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        List<E> snapshot = new ArrayList<>();
        for (RealmObject row : rows()) snapshot.add(query.wrap(row));
        return snapshot.iterator();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    public RealmQuery<E> where() {
        return query.copy();
    }

    /** Deletes every row of these results; true when there was one. */
    public boolean deleteAllFromRealm() {
        List<RealmObject> all = rows();
        for (RealmObject row : all) query.realm.store.remove(row);
        return !all.isEmpty();
    }

    /**
     * Always true in this stub, because findAllAsync loads at once; in Realm, results from
     * findAllAsync give false until their background query has finished.
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Takes a null listener without a check in this stub, unlike Realm, which throws
     * IllegalArgumentException for one.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        query.realm.listened.add(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) query.realm.listened.remove(this);
    }

    void notifyListeners() {
        if (!query.realm.isClosed())
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) listener.onChange(this);
    }
}
