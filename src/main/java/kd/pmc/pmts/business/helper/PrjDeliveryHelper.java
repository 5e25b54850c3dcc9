/*
 * Writes actual quantities onto the entry rows of delivery bills, either replacing them or adding
 * outbound quantities to them. Both public methods turn their input into a flat list of items that
 * carry billid and entryid, then pass it to one private routine along with the key that holds the
 * quantity and a flag that says whether to add. That routine loads each bill once, keeps the bills
 * in first-seen order, edits the rows in memory and saves all of them in one call at the end. A
 * missing bill, row or quantity returns before the save, so none of the items is written.
 */
package kd.pmc.pmts.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 交付单分录实际数量回写
 */
public class PrjDeliveryHelper {

    private static final String ENTITY_PRJDELIVERY = "pmts_prjdelivery";

    /**
     * 按 billid、entryid 设置分录实际数量 actualqty
     */
    public static Map<String, Object> batchUpdateActualQty(List<Map<String, Object>> updateItems) {
        return updateActualQty(updateItems, "actualqty", false);
    }

    /**
     * 出库单各分录的 qty 累加到来源交付单（billid）对应分录（entryid）的实际数量
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> updateActualQtyByOutbill(Map<String, Object> params) {
        // Each entry map is copied before billid is put into it, so maps from the caller, which
        // may be immutable ones built with Map.of, are never changed.
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> entry : (List<Map<String, Object>>) params.get("entries")) {
            Map<String, Object> item = new HashMap<>(entry);
            item.put("billid", params.get("billid"));
            items.add(item);
        }
        return updateActualQty(items, "qty", true);
    }

    /**
     * 改写各项所指分录的实际数量后一次保存；单据、分录或数量缺失时不保存，返回 success=false 与 errorMsg
     */
    private static Map<String, Object> updateActualQty(List<Map<String, Object>> items, String qtyKey, boolean add) {
        // The result starts as failed, so every early return reports success=false without setting
        // it again.
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", false);
        Map<String, DynamicObject> bills = new LinkedHashMap<>();
        for (Map<String, Object> item : items) {
            // Ids are compared as strings, so billid 50L and a row key of 50 match by text, and
            // each bill is loaded only once however many items name it.
            String billId = String.valueOf(item.get("billid"));
            String entryId = String.valueOf(item.get("entryid"));
            if (!bills.containsKey(billId)) {
                DynamicObject[] found = BusinessDataServiceHelper.load(ENTITY_PRJDELIVERY, "id, entryentity.actualqty",
                    new QFilter[] {new QFilter("id", "=", item.get("billid"))});
                if (found.length == 0) {
                    result.put("errorMsg", String.format("delivery bill %s not found", billId));
                    return result;
                }
                bills.put(billId, found[0]);
            }
            // Finds the row whose primary key text equals entryId, for example "501"; no match
            // gives null.
            DynamicObject row = bills.get(billId).getDynamicObjectCollection("entryentity").stream()
                .filter(r -> String.valueOf(r.getPkValue()).equals(entryId)).findFirst().orElse(null);
            Object qty = item.get(qtyKey);
            if (row == null || qty == null) {
                // For example, billid 50 with entryid 999 gives "delivery bill 50 has no entry
                // 999".
                result.put("errorMsg", String.format(row == null ? "delivery bill %s has no entry %s"
                    : "delivery bill %s entry %s has no " + qtyKey, billId, entryId));
                return result;
            }
            // Parsing through toString accepts any numeric type, so 2.5 becomes BigDecimal 2.5.
            BigDecimal actualQty = new BigDecimal(qty.toString());
            // In add mode a stored 3 plus a qty of 2.5 gives 5.5, and an empty stored value leaves
            // just the qty; in set mode the stored value is overwritten.
            if (add && row.get("actualqty") != null) {
                actualQty = actualQty.add((BigDecimal) row.get("actualqty"));
            }
            row.set("actualqty", actualQty);
        }
        // This is the only write, and it happens only after every item has been checked and
        // applied.
        SaveServiceHelper.save(bills.values().toArray(new DynamicObject[0]));
        result.put("success", true);
        return result;
    }
}
