/*
 * Drives the delivery quantity service through the platform dispatcher. The test saves bills with
 * known entry ids, sets their quantities in one batch, adds an outbound quantity on top, then
 * checks that a batch with one bad entry leaves even its valid rows unchanged.
 */
package kd.mmc.pmts.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PrjDeliveryServiceImplTest {

    static Object invoke(String method, Object arg) {
        return DispatchServiceHelper.invokeBizService("mmc", "pmts", "PrjDeliveryService", method, arg);
    }

    /**
     * Saves a bill with one entry row per given id, in the order the ids are given.
     */
    static void bill(long id, long... entryIds) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pmts_prjdelivery");
        bill.set("id", id);
        for (long entryId : entryIds) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("id", entryId);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /**
     * Reads a row by its position, which relies on rows loading in the order bill() added them.
     */
    static BigDecimal qty(long billId, int row) {
        return (BigDecimal) BusinessDataServiceHelper.loadSingle(billId, "pmts_prjdelivery")
            .getDynamicObjectCollection("entryentity").get(row).get("actualqty");
    }

    @Test
    void actualQuantitiesAreSetThenAddedByOutbills() {
        bill(50L, 501L, 502L);
        bill(51L, 511L);

        // One batch sets rows across two bills and must report exactly success=true, with no
        // errorMsg key.
        assertEquals(Map.of("success", true), invoke("batchUpdateActualQty", List.of(
            Map.of("billid", 50L, "entryid", 501L, "actualqty", new BigDecimal("3")),
            Map.of("billid", 50L, "entryid", 502L, "actualqty", new BigDecimal("4")),
            Map.of("billid", 51L, "entryid", 511L, "actualqty", new BigDecimal("5")))));
        assertEquals(List.of(new BigDecimal("3"), new BigDecimal("4"), new BigDecimal("5")),
            List.of(qty(50L, 0), qty(50L, 1), qty(51L, 0)));

        assertEquals(Map.of("success", true), invoke("updateActualQtyByOutbill", Map.of("billid", 50L,
            "entries", List.of(Map.of("entryid", 501L, "qty", new BigDecimal("2.5"))))));
        // The stored 3 plus the outbound 2.5 gives 5.5.
        assertEquals(new BigDecimal("5.5"), qty(50L, 0));

        // Entry 502 is valid and 999 is not; the whole call fails, and 502 stays at 4 rather than
        // 5, which shows that nothing was saved.
        assertEquals(Map.of("success", false, "errorMsg", "delivery bill 50 has no entry 999"),
            invoke("updateActualQtyByOutbill", Map.of("billid", 50L, "entries", List.of(
                Map.of("entryid", 502L, "qty", BigDecimal.ONE), Map.of("entryid", 999L, "qty", BigDecimal.ONE)))));
        assertEquals(new BigDecimal("4"), qty(50L, 1));
    }
}
