/*
 * Stand-in for the kd.bos platform's numbering rules: entity, org and a running sequence per
 * entity and org.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class CodeRuleServiceHelper {
    public static String getNumber(String entityName, DynamicObject obj, String orgId) {
        String prefix = entityName + "-" + orgId;
        return prefix + "-" + DB.genLongId(prefix);
    }
}
