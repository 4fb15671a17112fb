// Replaces Realm Java's io.realm.RealmObject here (see Realm.java): the base of the models; a managed
// object is the very instance its file's store holds.
package io.realm;

public abstract class RealmObject {
    Realm.Store store;

    /**
     * Realm Java throws when this runs outside a write transaction; this stub does not check.
     */
    public final void deleteFromRealm() {
        store.remove(this);
    }
}
