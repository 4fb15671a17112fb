// Replaces Realm Java (io.realm) here: its library needs an Android-only native core and bytecode
// enhancer, so it cannot run on the JVM under Robolectric. This small replacement keeps one in-memory
// store per realm file, shared by every instance opened on it; the store holds the model objects
// themselves and is saved to its file (UTF-8 JSON: {"schemaVersion": n, "tables": {"<SimpleClassName>":
// [{"<field>": value, ...}, ...]}}) at each commit. Opening a file of an older schema version runs the
// configured migration; a file changed on disk is read again on the next getInstance.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

public class Realm {
    static Context context;
    private static final Map<String, Store> stores = new HashMap<>();

    final Store store;
    final Set<RealmResults<?>> listened = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** Keeps the context whose files folder RealmConfiguration.Builder uses. */
    public static void init(Context context) {
        Realm.context = context;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String path;
        try {
            path = configuration.file.getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Store store = stores.get(path);
        if (store == null) stores.put(path, store = new Store(configuration.file));
        store.open(configuration);
        // A new instance every call, where Realm hands back the thread's cached one and counts
        // references.
        Realm realm = new Realm(store);
        store.open.add(realm);
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, false);
    }

    /**
     * Does nothing: writes are not tied to a transaction here, while Realm throws
     * IllegalStateException for writes outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Stores a copy of the object, in place of the row with its primary key if there is one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E copy = (E) store.newRow(object.getClass());
        // Field values are copied by reference, so linked objects are shared; Realm copies them
        // into the realm as well.
        for (Field field : fields(object.getClass())) set(field, copy, get(field, object));
        store.put(copy, true);
        return copy;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        E object = store.newRow(clazz);
        set(primaryKey(clazz), object, primaryKey);
        store.put(object, false);
        return object;
    }

    public void writeCopyTo(File destination) {
        write(destination, store.toBytes());
    }

    public void close() {
        closed = true;
        listened.clear();
        store.open.remove(this);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Always the main looper, where Realm notifies on the looper of the thread that opened the
     * instance.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields())
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz))
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a field, turning a number into the field's int or long and JSON null into null. */
    static void set(Field field, Object object, Object value) {
        Class<?> type = field.getType();
        if (value instanceof Number && (type == int.class || type == Integer.class))
            value = ((Number) value).intValue();
        else if (value instanceof Number && (type == long.class || type == Long.class))
            value = ((Number) value).longValue();
        try {
            field.set(object, value == JSONObject.NULL ? null : value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Orders nulls first, numbers by value, anything else by its natural order. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    static byte[] read(File file) {
        try {
            return file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void write(File file, byte[] bytes) {
        try {
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The data of one realm file: a table (list of model objects) per class of its schema. */
    static final class Store {
        final File file;
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final List<Realm> open = new ArrayList<>();
        List<Class<? extends RealmObject>> classes;
        long schemaVersion;
        /** Counts the changes, so that live results know when to run their query again. */
        int changes;
        /** The file's content as last read or written. */
        private byte[] known;

        Store(File file) {
            this.file = file;
        }

        void open(RealmConfiguration configuration) {
            classes = configuration.classes;
            byte[] bytes = read(file);
            boolean changed = known == null || !Arrays.equals(bytes, known);
            if (changed) load(bytes, configuration.schemaVersion);
            if (schemaVersion < configuration.schemaVersion) {
                // Without a migration the version is raised anyway, where Realm throws
                // RealmMigrationNeededException if the schema needs migrating.
                if (configuration.migration != null)
                    configuration.migration.migrate(new DynamicRealm(new Realm(this)), schemaVersion, configuration.schemaVersion);
                // The migration may have replaced the file: then it is the file that gets the new version.
                bytes = read(file);
                if (!Arrays.equals(bytes, known)) load(bytes, configuration.schemaVersion);
                schemaVersion = configuration.schemaVersion;
                changed = true;
            }
            if (changed) commit();
        }

        private void load(byte[] bytes, long defaultVersion) {
            try {
                JSONObject root = new JSONObject(bytes == null ? "{}" : new String(bytes, StandardCharsets.UTF_8));
                schemaVersion = root.optLong("schemaVersion", defaultVersion);
                JSONObject json = root.optJSONObject("tables");
                tables.clear();
                for (Class<? extends RealmObject> clazz : classes) {
                    List<RealmObject> table = new ArrayList<>();
                    JSONArray rows = json == null ? null : json.optJSONArray(clazz.getSimpleName());
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        RealmObject object = newRow(clazz);
                        for (Field field : fields(clazz))
                            if (row.has(field.getName())) set(field, object, row.get(field.getName()));
                        table.add(object);
                    }
                    tables.put(clazz, table);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            known = bytes;
            changes++;
        }

        byte[] toBytes() {
            try {
                JSONObject json = new JSONObject();
                for (Class<? extends RealmObject> clazz : classes) {
                    JSONArray rows = new JSONArray();
                    for (RealmObject object : tables.get(clazz)) {
                        JSONObject row = new JSONObject();
                        for (Field field : fields(clazz)) row.put(field.getName(), get(field, object));
                        rows.put(row);
                    }
                    json.put(clazz.getSimpleName(), rows);
                }
                return new JSONObject().put("schemaVersion", schemaVersion).put("tables", json)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        /** Saves the store to its file and tells the change listeners of every open instance. */
        void commit() {
            changes++;
            write(file, known = toBytes());
            for (Realm realm : new ArrayList<>(open))
                for (RealmResults<?> results : new ArrayList<>(realm.listened)) post(results::notifyListeners);
        }

        Class<? extends RealmObject> classOf(String simpleName) {
            for (Class<? extends RealmObject> clazz : classes)
                if (clazz.getSimpleName().equals(simpleName)) return clazz;
            throw new IllegalArgumentException("Class not in the schema: " + simpleName);
        }

        <E extends RealmObject> E newRow(Class<E> clazz) {
            try {
                E object = clazz.getDeclaredConstructor().newInstance();
                object.store = this;
                return object;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /** Adds the object, or puts it in place of the row with its primary key when update is true. */
        void put(RealmObject object, boolean update) {
            List<RealmObject> table = tables.get(object.getClass());
            Field key = primaryKey(object.getClass());
            for (int i = 0; i < table.size(); i++)
                if (compare(get(key, table.get(i)), get(key, object)) == 0) {
                    if (!update) throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
                    table.set(i, object);
                    changes++;
                    return;
                }
            table.add(object);
            changes++;
        }

        void remove(RealmObject object) {
            if (tables.get(object.getClass()).remove(object)) changes++;
        }
    }
}
