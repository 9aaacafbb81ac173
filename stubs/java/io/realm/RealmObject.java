// Stand-in for Realm's io.realm.RealmObject (in-memory store), not the real library.
package io.realm;

/**
 * Base class of the stored models. It holds no state: the in-memory store keeps the objects
 * themselves, so a stored object and the caller's object are the same instance.
 */
public abstract class RealmObject {
}
