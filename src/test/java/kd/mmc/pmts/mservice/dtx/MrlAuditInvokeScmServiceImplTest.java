/*
 * Checks that the MRL step writes the project and WBS into the named invoice plan entry rows. When
 * a row is missing, the step must fail with a flagged business exception, and a null param or an
 * empty list must do nothing.
 */
package kd.mmc.pmts.mservice.dtx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.dtx.KDTXUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class MrlAuditInvokeScmServiceImplTest {

    static Object execute(Object invokeParamsList) throws Exception {
        CommonParam param = new CommonParam();
        param.put("sourceEntity", "pmts_mrl");
        param.put("invokeParamsList", invokeParamsList);
        return new MrlAuditInvokeScmServiceImpl().execute(param, null);
    }

    /**
     * The WBS id is the entry id plus 1000, so entry 201 gets 1201, which makes each row's value
     * easy to tell apart.
     */
    static Map<String, Object> item(long entryId) {
        return Map.of("projectid", 100L, "wbsid", entryId + 1000, "sourcetype", "sm_invoiceplan",
            "sourcebillid", 20L, "sourcebillentryid", entryId);
    }

    @Test
    void projectAndWbsAreWrittenBackOrTheStepFails() throws Exception {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sm_invoiceplan");
        bill.set("id", 20L);
        bill.getDynamicObjectCollection("entryentity").addNew().set("id", 201L);
        bill.getDynamicObjectCollection("entryentity").addNew().set("id", 202L);
        SaveServiceHelper.save(new DynamicObject[] {bill});

        // Both rows of bill 20 are updated in one call, each with its own WBS.
        assertNull(execute(List.of(item(201L), item(202L))));
        DynamicObjectCollection rows = BusinessDataServiceHelper.loadSingle(20L, "sm_invoiceplan")
            .getDynamicObjectCollection("entryentity");
        assertEquals(100L, rows.get(0).get("project"));
        assertEquals(1201L, rows.get(0).get("wbs"));
        assertEquals(1202L, rows.get(1).get("wbs"));

        KDTXUtils.FlaggedBizException e = assertThrows(KDTXUtils.FlaggedBizException.class, () -> execute(List.of(item(203L))));
        // Row 203 does not exist, so the exception message names the entity, bill and row.
        assertEquals("sm_invoiceplan 20 has no entry row 203", e.getMessage());

        assertNull(new MrlAuditInvokeScmServiceImpl().execute(null, null));
        assertNull(execute(List.of()));
    }
}
