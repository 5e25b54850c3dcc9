/*
 * Stand-in for the kd.bos platform's save service, over the entity store of ORM.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            ORM.store(obj);
        }
    }
}
