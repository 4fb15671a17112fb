// Replaces Realm Java's io.realm.RealmChangeListener here (see Realm.java).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
