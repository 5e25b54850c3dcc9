/*
 * Stand-in for the kd.bos platform's query service, over the entity store of ORM.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** The first record that every filter matches, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = ORM.query(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
