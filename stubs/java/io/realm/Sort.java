// Stand-in for Realm's io.realm.Sort (in-memory store), not the real library.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
