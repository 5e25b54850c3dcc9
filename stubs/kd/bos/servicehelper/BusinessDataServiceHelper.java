/*
 * Stand-in for the kd.bos platform's business data service, over the entity store of ORM. The
 * field list is not needed there: records come back whole.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return ORM.create().newDynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return ORM.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject obj = ORM.find(entityName, pk);
        if (obj == null) {
            throw new KDBizException(String.format("%s %s not found", entityName, pk));
        }
        return obj;
    }
}
