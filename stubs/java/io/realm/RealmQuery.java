// Stand-in for Realm's io.realm.RealmQuery (in-memory store), not the real library.
package io.realm;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Filters a snapshot of one table; conditions are joined with AND. Fields are named as in the
 * model classes.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<E> mRows;

    RealmQuery(Realm realm, Class<E> clazz, List<E> rows) {
        mRealm = realm;
        mClass = clazz;
        mRows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        Field field = field(fieldName);
        for (Iterator<E> it = mRows.iterator(); it.hasNext(); ) {
            // Matching uses Objects.equals on whatever Realm.read returns, so a value boxed as a
            // different number type does not match (Long 5 against Integer 5), unlike Realm's
            // typed equalTo overloads, which compare numbers by value.
            if (!Objects.equals(Realm.read(field, it.next()), value)) {
                it.remove();
            }
        }
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, true);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compare(fieldName, value, false);
    }

    public long count() {
        return mRows.size();
    }

    public RealmResults<E> findAll() {
        // The results hold a copy of the rows as filtered at this moment, whereas Realm's own
        // RealmResults are live and follow later writes.
        return new RealmResults<>(mRealm, mClass, mRows);
    }

    public E findFirst() {
        return mRows.isEmpty() ? null : mRows.get(0);
    }

    /**
     * A stable sort: rows with equal values keep their stored order; nulls come first when
     * ascending.
     */
    public RealmQuery<E> sort(String fieldName, final Sort sort) {
        final Field field = field(fieldName);
        Collections.sort(mRows, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                int result = compareValues(Realm.read(field, a), Realm.read(field, b));
                return sort == Sort.DESCENDING ? -result : result;
            }
        });
        return this;
    }

    /**
     * The highest value of a number field, or null when nothing matches.
     */
    public Number max(String fieldName) {
        return (Number) extreme(fieldName, 1);
    }

    public Date maximumDate(String fieldName) {
        return (Date) extreme(fieldName, 1);
    }

    public Date minimumDate(String fieldName) {
        return (Date) extreme(fieldName, -1);
    }

    private Object extreme(String fieldName, int sign) {
        Field field = field(fieldName);
        Object best = null;
        for (E row : mRows) {
            Object value = Realm.read(field, row);
            if (value != null && (best == null || sign * compareValues(value, best) > 0)) {
                best = value;
            }
        }
        return best;
    }

    private RealmQuery<E> compare(String fieldName, Date value, boolean atLeast) {
        Field field = field(fieldName);
        for (Iterator<E> it = mRows.iterator(); it.hasNext(); ) {
            Date date = (Date) Realm.read(field, it.next());
            if (date == null || (atLeast ? date.before(value) : !date.before(value))) {
                it.remove();
            }
        }
        return this;
    }

    private Field field(String fieldName) {
        Field field = Realm.field(mClass, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + mClass.getSimpleName());
        }
        return field;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
