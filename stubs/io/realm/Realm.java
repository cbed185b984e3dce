// Stand-in for Realm (the Realm database needs native code and can't be had here). A small
// in-memory store: one list of objects per model class, kept for the life of the process.
// Writes happen inside executeTransaction; at the end of the outermost transaction the change
// listeners of results whose class was written are called, synchronously.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm DEFAULT = new Realm();

    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    /** Results with change listeners, compared by identity (RealmResults.equals is list equality). */
    private final List<RealmResults<?>> watched = new ArrayList<>();
    private final Set<Class<?>> touched = new LinkedHashSet<>();
    private int transactionDepth;

    private Realm() {
    }

    /** Starts an empty store. The shared instance stays the same; its listeners are dropped. */
    public static void init(Context context) {
        DEFAULT.tables.clear();
        for (RealmResults<?> results : DEFAULT.watched) results.dropListeners();
        DEFAULT.watched.clear();
        DEFAULT.touched.clear();
        DEFAULT.transactionDepth = 0;
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public boolean isInTransaction() {
        return transactionDepth > 0;
    }

    /**
     * Runs the transaction. Called inside another transaction it joins that one. Listeners run
     * once the outermost transaction ends (also when it ends with an exception, which is rethrown;
     * writes made before the exception are kept).
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        transactionDepth++;
        try {
            transaction.execute(this);
        } finally {
            transactionDepth--;
            if (transactionDepth == 0) notifyTouched();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object, replacing the stored one with the same primary key value. */
    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        upsert(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        if (objects == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        for (RealmModel object : objects) insertOrUpdate(object);
    }

    /** A detached copy of a stored object (linked stored objects are copied too). */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        if (realmObject == null || !isStored(realmObject)) {
            throw new IllegalArgumentException("Only objects held by this Realm can be copied.");
        }
        return detachedCopy(realmObject);
    }

    // ---- used by RealmObject, RealmQuery and RealmResults ----

    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        List<RealmModel> rows = tables.get(clazz);
        return rows == null ? Collections.<E>emptyList() : (List<E>) rows;
    }

    void delete(RealmModel object) {
        checkInTransaction();
        List<RealmModel> rows = tables.get(object.getClass());
        int index = rows == null ? -1 : indexOfIdentity(rows, object);
        if (index < 0) throw new IllegalStateException("Object is not held by this Realm (not stored, or already deleted).");
        rows.remove(index);
        touched.add(object.getClass());
    }

    void watch(RealmResults<?> results) {
        if (indexOfIdentity(watched, results) < 0) watched.add(results);
    }

    void unwatch(RealmResults<?> results) {
        int index = indexOfIdentity(watched, results);
        if (index >= 0) watched.remove(index);
    }

    // ---- internals ----

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void notifyTouched() {
        if (touched.isEmpty()) return;
        Set<Class<?>> classes = new LinkedHashSet<>(touched);
        touched.clear();
        for (RealmResults<?> results : new ArrayList<>(watched)) {
            if (classes.contains(results.clazz)) results.notifyListeners();
        }
    }

    /** Copies the object's fields into the stored object with the same key, or into a new one. */
    private RealmModel upsert(RealmModel object) {
        if (isStored(object)) return object;
        Class<?> clazz = object.getClass();
        List<RealmModel> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        Field key = primaryKey(clazz);
        RealmModel target = null;
        if (key != null) {
            Object value = read(key, object);
            for (RealmModel row : rows) {
                if (Objects.equals(read(key, row), value)) {
                    target = row;
                    break;
                }
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            rows.add(target);
        }
        touched.add(clazz);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            // A linked model object is stored in its own class too, and linked by its stored copy.
            if (value instanceof RealmModel) value = upsert((RealmModel) value);
            write(field, target, value);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E detachedCopy(E object) {
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmModel) value = detachedCopy((RealmModel) value);
            write(field, copy, value);
        }
        return copy;
    }

    private boolean isStored(RealmModel object) {
        List<RealmModel> rows = tables.get(object.getClass());
        return rows != null && indexOfIdentity(rows, object) >= 0;
    }

    private static int indexOfIdentity(List<?> list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) return i;
        }
        return -1;
    }

    /** Instance fields declared by the model class and its superclasses below RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static RealmModel newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmModel) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " needs a no-argument constructor to be stored.", e);
        }
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
