/*
 * Small working replacement for the supply-chain invoice-plan write-back service, over the entity
 * store: each item writes project and WBS onto one entry row of a bill, and all the bills are
 * saved together, or none when an item's bill or row isn't found.
 */
package kd.mpscmm.msbd.mservice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InvoicePlanProjectWriteBackServiceImpl {
    public Map<String, Object> batchUpdateProjectAndWbs(List<Map<String, Object>> items) {
        Map<String, Object> result = new HashMap<>();
        Map<String, DynamicObject> bills = new LinkedHashMap<>();
        for (Map<String, Object> item : items) {
            String key = item.get("bizBillEntity") + "/" + item.get("srcBillId");
            DynamicObject bill = bills.computeIfAbsent(key,
                    k -> ORM.find(String.valueOf(item.get("bizBillEntity")), item.get("srcBillId")));
            String entryId = String.valueOf(item.get("srcEntryId"));
            DynamicObject row = bill == null ? null : bill.getDynamicObjectCollection("entryentity").stream()
                    .filter(r -> String.valueOf(r.getPkValue()).equals(entryId)).findFirst().orElse(null);
            if (row == null) {
                result.put("success", false);
                result.put("errorMsg", String.format("%s %s has no entry row %s",
                        item.get("bizBillEntity"), item.get("srcBillId"), entryId));
                return result;
            }
            row.set("project", item.get("projectId"));
            row.set("wbs", item.get("wbsId"));
        }
        SaveServiceHelper.save(bills.values().toArray(new DynamicObject[0]));
        result.put("success", true);
        return result;
    }
}
