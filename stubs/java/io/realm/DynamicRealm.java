// Replaces Realm Java's io.realm.DynamicRealm here (see Realm.java): the store seen by class name, for migrations.
package io.realm;

public class DynamicRealm {
    private final Realm realm;

    DynamicRealm(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(realm, realm.store.classOf(className), true);
    }

    public DynamicRealmObject createObject(String className, Object primaryKey) {
        return new DynamicRealmObject(realm.createObject(realm.store.classOf(className), primaryKey));
    }
}
