// Stand-in for Realm's io.realm.Realm (in-memory store), not the real library.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One process-wide in-memory store: a table of objects per model class, keyed by the field "id".
 * The store keeps the objects themselves, so there is no managed copy; an upsert of a new object
 * with a known id copies its fields onto the stored one. Classes without an "id" field (e.g. a
 * wrapped string) live only inside the object that holds them.
 */
public class Realm {

    private static final Realm INSTANCE = new Realm();

    private final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(clazz)) {
            rows.add(clazz.cast(row));
        }
        return new RealmQuery<>(this, clazz, rows);
    }

    /**
     * Stores the object and, first, the stored objects it holds (fields and list elements),
     * returning the stored instance.
     */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        List<Field> fields = fields(object.getClass());
        for (Field field : fields) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                write(field, object, copyToRealmOrUpdate((RealmObject) value));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RealmObject) {
                        list.set(i, copyToRealmOrUpdate((RealmObject) list.get(i)));
                    }
                }
            }
        }

        Field key = field(object.getClass(), "id");
        if (key == null) {
            return object;
        }
        List<RealmObject> table = table(object.getClass());
        for (RealmObject row : table) {
            if (Objects.equals(read(key, row), read(key, object))) {
                if (row != object) {
                    for (Field field : fields) {
                        write(field, row, read(field, object));
                    }
                }
                return (E) row;
            }
        }
        table.add(object);
        return object;
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    synchronized void deleteRows(Class<?> clazz, Collection<?> rows) {
        List<RealmObject> table = table(clazz);
        for (Object row : rows) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) {
                    table.remove(i);
                    break;
                }
            }
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = mTables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(clazz, table);
        }
        return table;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
