// Replaces Realm Java's io.realm.RealmQuery here (see Realm.java): conditions on the fields of one
// class, matched against the rows of its table in the store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Realm realm;
    final Class<? extends RealmObject> clazz;
    final boolean dynamic;
    final List<Predicate<RealmObject>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<? extends RealmObject> clazz, boolean dynamic) {
        this.realm = realm;
        this.clazz = clazz;
        this.dynamic = dynamic;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> query = new RealmQuery<>(realm, clazz, dynamic);
        query.conditions.addAll(conditions);
        return query;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> test.test(Realm.get(field, row)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return condition(fieldName, v -> Realm.compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return condition(fieldName, v -> Realm.compare(v, value) != 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return condition(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        return condition(fieldName, v -> {
            for (Object value : values)
                if (Realm.compare(v, value) == 0) return true;
            return false;
        });
    }

    List<RealmObject> rows(String sortField, Sort sortOrder) {
        List<RealmObject> rows = new ArrayList<>();
        for (RealmObject row : realm.store.tables.get(clazz))
            if (conditions.stream().allMatch(c -> c.test(row))) rows.add(row);
        if (sortField != null) {
            Field field = Realm.field(clazz, sortField);
            Comparator<RealmObject> order = (a, b) -> Realm.compare(Realm.get(field, a), Realm.get(field, b));
            rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    E wrap(RealmObject row) {
        return (E) (dynamic ? new DynamicRealmObject(row) : row);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(copy(), null, null);
    }

    /** Loaded at once; its change listeners are called once, on the main looper. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        Realm.post(results::notifyListeners);
        return results;
    }

    public E findFirst() {
        List<RealmObject> rows = rows(null, null);
        return rows.isEmpty() ? null : wrap(rows.get(0));
    }

    public long count() {
        return rows(null, null).size();
    }

    /** The largest value of the field, null when no row matches. */
    public Number max(String fieldName) {
        // The result is cast to Number without first checking the field's type, unlike Realm,
        // whose max and min throw IllegalArgumentException for a field that is not numeric.
        return (Number) extreme(fieldName, 1);
    }

    public Number min(String fieldName) {
        return (Number) extreme(fieldName, -1);
    }

    private Object extreme(String fieldName, int sign) {
        Field field = Realm.field(clazz, fieldName);
        Object best = null;
        for (RealmObject row : rows(null, null)) {
            Object value = Realm.get(field, row);
            if (best == null || Realm.compare(value, best) * sign > 0) best = value;
        }
        return best;
    }

    public boolean isValid() {
        return !realm.isClosed();
    }
}
