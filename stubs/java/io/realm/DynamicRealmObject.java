// Replaces Realm Java's io.realm.DynamicRealmObject here (see Realm.java): a stored object read and
// written by field name.
package io.realm;

public class DynamicRealmObject {
    private final RealmObject row;

    DynamicRealmObject(RealmObject row) {
        this.row = row;
    }

    public int getInt(String fieldName) {
        return ((Number) Realm.get(Realm.field(row.getClass(), fieldName), row)).intValue();
    }

    public void set(String fieldName, Object value) {
        Realm.set(Realm.field(row.getClass(), fieldName), row, value);
    }
}
