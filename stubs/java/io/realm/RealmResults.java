// Stand-in for Realm's io.realm.RealmResults (in-memory store), not the real library.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A snapshot of a query's matches (it does not follow later changes of the store).
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm mRealm;
    private final Class<E> mClass;

    RealmResults(Realm realm, Class<E> clazz, Collection<E> rows) {
        super(rows);
        mRealm = realm;
        mClass = clazz;
    }

    /**
     * Removes these rows from the store and empties this list.
     */
    public boolean deleteAllFromRealm() {
        mRealm.deleteRows(mClass, this);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
