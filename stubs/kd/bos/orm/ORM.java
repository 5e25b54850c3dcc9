/*
 * Stand-in for the kd.bos platform's entity persistence: one in-memory store of records by entity
 * name and id. Records go in and come out as copies, so a change reaches the store only through a
 * save.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }

    public DynamicObject newDynamicObject(String entityName) {
        return newDynamicObject(new DynamicObjectType(entityName));
    }

    public long genLongId(String entityName) {
        return DB.genLongId(entityName);
    }

    /** Stores a copy of the record under its entity and id, giving it an id when it has none. */
    public static synchronized void store(DynamicObject obj) {
        String entityName = obj.getDynamicObjectType().getName();
        if (obj.getPkValue() == null) {
            obj.set("id", create().genLongId(entityName));
        }
        records(entityName).put(key(obj.getPkValue()), obj.copy());
    }

    /** Copies of the records of the entity that every filter matches. */
    public static synchronized List<DynamicObject> query(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : records(entityName).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(obj);
            }
            if (match) {
                found.add(obj.copy());
            }
        }
        return found;
    }

    /** A copy of the record with that id, or null. */
    public static synchronized DynamicObject find(String entityName, Object pk) {
        DynamicObject obj = records(entityName).get(key(pk));
        return obj == null ? null : obj.copy();
    }

    public static synchronized void remove(String entityName, Object pk) {
        records(entityName).remove(key(pk));
    }

    private static Map<Object, DynamicObject> records(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }
}
