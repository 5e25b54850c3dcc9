/*
 * Stand-in for the kd.bos platform's operation service, over the entity store of ORM and the
 * billstatus field: save keeps a record in status A (a record without one gets A), submit moves A
 * to B, audit moves B to C, and delete removes the record.
 */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

public class OperationServiceHelper {
    /** Each operation's status before and after. */
    private static final Map<String, String[]> STEPS = Map.of(
            "save", new String[] {"A", "A"}, "submit", new String[] {"A", "B"}, "audit", new String[] {"B", "C"});

    public static OperationResult executeOperate(String operateKey, String entityName, Object[] pkIds, OperateOption option) {
        OperationResult result = new OperationResult();
        String[] step = STEPS.get(operateKey);
        for (Object pkId : pkIds) {
            DynamicObject obj = ORM.find(entityName, pkId);
            String error = null;
            if (obj == null) {
                error = String.format("%s %s not found", entityName, pkId);
            } else if ("delete".equals(operateKey)) {
                ORM.remove(entityName, pkId);
            } else if (step == null) {
                error = String.format("unknown operation %s", operateKey);
            } else {
                String status = obj.getString("billstatus");
                if ("save".equals(operateKey) && status == null) {
                    status = "A";
                }
                if (!step[0].equals(status)) {
                    error = String.format("%s %s: %s needs status %s, not %s", entityName, pkId, operateKey, step[0], status);
                } else {
                    obj.set("billstatus", step[1]);
                    ORM.store(obj);
                }
            }
            if (error == null) {
                result.getSuccessPkIds().add(pkId);
            } else {
                String message = error;
                result.getAllErrorOrValidateInfo().add(() -> message);
            }
        }
        return result;
    }
}
