// Replaces Realm Java's io.realm.RealmMigration here (see Realm.java): run when a file's schema version is older.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
