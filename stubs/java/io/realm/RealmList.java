// Stand-in for Realm's io.realm.RealmList (in-memory store), not the real library.
package io.realm;

import java.util.ArrayList;

/**
 * A plain list; Gson fills it through the no-argument constructor.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
