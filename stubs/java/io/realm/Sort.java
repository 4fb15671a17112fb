// Replaces Realm Java's io.realm.Sort here (see Realm.java).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
