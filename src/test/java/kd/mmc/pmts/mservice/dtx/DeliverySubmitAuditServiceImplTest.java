/*
 * Checks which operations the delivery submit-audit service runs for each bill status, and what
 * ends up stored. A subclass records every operation key before running it. The tests cover these
 * cases: status A goes through save, submit and audit; status B is only audited; each skip flag
 * drops its step; a status C bill gets nothing; mixed input fails and deletes its bills; and empty
 * input does nothing.
 */
package kd.mmc.pmts.mservice.dtx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.dtx.KDTXUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DeliverySubmitAuditServiceImplTest {

    private static final String ENTITY = "pmts_prjdelivery";

    /**
     * A new list for each test instance, cleared at the start of every run.
     */
    private final List<String> operations = new ArrayList<>();

    /**
     * Calls super so the real operation still happens; only the key is recorded.
     */
    private final DeliverySubmitAuditServiceImpl service = new DeliverySubmitAuditServiceImpl() {
        @Override
        protected OperationResult doExecuteOperate(String operateKey, String entityName, Object[] pkIds, OperateOption option) {
            operations.add(operateKey);
            return super.doExecuteOperate(operateKey, entityName, pkIds, option);
        }
    };

    static void bill(long id, String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        bill.set("id", id);
        bill.set("billstatus", status);
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /**
     * Returns null when the bill no longer exists, which the failure test uses to check that bills
     * were deleted.
     */
    static String status(long id) {
        DynamicObject bill = QueryServiceHelper.queryOne(ENTITY, "billstatus", new QFilter[] {new QFilter("id", "=", id)});
        return bill == null ? null : bill.getString("billstatus");
    }

    /**
     * pkIds goes in as a mutable list, and every run must return null; the method returns the
     * operation keys run by this call only.
     */
    List<String> run(Object skipSubmitAudit, Object skipSave, Long... ids) throws Exception {
        operations.clear();
        CommonParam param = new CommonParam();
        param.put("targetEntity", ENTITY);
        param.put("pkIds", new ArrayList<Object>(List.of(ids)));
        param.put("skipSubmitAudit", skipSubmitAudit);
        param.put("skipSave", skipSave);
        assertNull(service.execute(param, null));
        return operations;
    }

    @Test
    void billsMoveOnFromTheirStatus() throws Exception {
        bill(1L, "A");
        bill(2L, "A");
        assertEquals(List.of("save", "submit", "audit"), run(null, null, 1L, 2L));
        assertEquals("C", status(1L));
        assertEquals("C", status(2L));

        bill(3L, "B");
        assertEquals(List.of("audit"), run(null, null, 3L));
        assertEquals("C", status(3L));

        bill(4L, "A");
        // Skipping submit and audit leaves just the save, so the bill stays at A.
        assertEquals(List.of("save"), run(true, null, 4L));
        assertEquals("A", status(4L));

        // Skipping the save on an A bill still runs submit and audit, ending at C; a C bill then
        // gets no operation.
        assertEquals(List.of("submit", "audit"), run(null, true, 4L));
        assertEquals("C", status(4L));
        assertEquals(List.of(), run(null, null, 4L));
    }

    @Test
    void partialSaveDeletesAllAndFails() {
        bill(5L, "A");
        bill(6L, "B");
        // A mix of statuses A and B fails with a message naming bill 6, and both bills are
        // deleted, including 5.
        KDBizException e = assertThrows(KDTXUtils.FlaggedBizException.class, () -> run(null, null, 5L, 6L));
        assertTrue(e.getMessage().contains("6"), e.getMessage());
        assertNull(status(5L));
        assertNull(status(6L));

        // Bill 5 is gone, so running on it fails with a RuntimeException that is not a business
        // exception.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> run(null, null, 5L));
        assertFalse(missing instanceof KDBizException);
    }

    @Test
    void nothingToDoIsANoOp() throws Exception {
        // A null param and an empty id list both return null, with no operations run.
        assertNull(service.execute(null, null));
        assertEquals(List.of(), run(null, null));
    }
}
