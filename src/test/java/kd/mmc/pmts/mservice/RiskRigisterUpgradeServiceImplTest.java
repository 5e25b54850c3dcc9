/*
 * Checks that the risk register upgrade moves header response data into a new entry row. Register
 * 1 has every header field filled and no rows, register 2 is empty, and register 3 already has a
 * row. After the upgrade, register 1 must hold exactly one row that copies each header field into
 * its _e field, register 2 must have no rows, and register 3 must keep its old row unchanged.
 */
package kd.mmc.pmts.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class RiskRigisterUpgradeServiceImplTest {

    /**
     * Builds a bare object with an id; the test uses it both as a register to save and as a
     * reference to strategy, org and user records.
     */
    static DynamicObject ref(String entity, long id) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        return obj;
    }

    @Test
    void headerResponseDataGoesToTheOnlyEntryRow() {
        DynamicObject filled = ref("pmrp_riskregister", 1L);
        filled.set("riskstrategy", ref("pmrp_riskstrategy", 31L));
        filled.set("riskrelated", "related");
        filled.set("responsibledep", ref("bos_org", 32L));
        filled.set("riskpersonliablesys", ref("bos_user", 33L));
        filled.set("riskdesc", "desc");
        // The cooperation departments are a multi-value field, with one row per department whose
        // fbasedataid points to an org.
        for (long dept : new long[] {41L, 42L}) {
            filled.getDynamicObjectCollection("cooperationdep").addNew().set("fbasedataid", ref("bos_org", dept));
        }
        DynamicObject hasEntry = ref("pmrp_riskregister", 3L);
        hasEntry.set("riskdesc", "desc");
        hasEntry.getDynamicObjectCollection("entryentity").addNew().set("riskdesc_e", "old");
        // All three registers are saved in one call before the upgrade runs, so a single run sees
        // every case.
        SaveServiceHelper.save(new DynamicObject[] {filled, ref("pmrp_riskregister", 2L), hasEntry});

        new RiskRigisterUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "pmc", "x.sql");

        DynamicObjectCollection entries = BusinessDataServiceHelper.loadSingle(1L, "pmrp_riskregister")
            .getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        DynamicObject entry = entries.get(0);
        assertEquals(31L, entry.getDynamicObject("riskstrategy_e").getLong("id"));
        assertEquals("related", entry.getString("riskrelated_e"));
        assertEquals(32L, entry.getDynamicObject("responsibledep_e").getLong("id"));
        assertEquals(33L, entry.getDynamicObject("riskpersonliablesys_e").getLong("id"));
        assertEquals("desc", entry.getString("riskdesc_e"));
        // Both departments must carry over in their original order, 41 then 42.
        assertEquals(List.of(41L, 42L), entry.getDynamicObjectCollection("cooperationdep_e").stream()
            .map(d -> d.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList()));
        // Register 2 has no header data, so it gets no row.
        assertEquals(0, BusinessDataServiceHelper.loadSingle(2L, "pmrp_riskregister")
            .getDynamicObjectCollection("entryentity").size());
        // Register 3 already has a row, so it is neither replaced nor given a second one, even
        // though its header has a description.
        DynamicObjectCollection kept = BusinessDataServiceHelper.loadSingle(3L, "pmrp_riskregister")
            .getDynamicObjectCollection("entryentity");
        assertEquals(1, kept.size());
        assertEquals("old", kept.get(0).getString("riskdesc_e"));
    }
}
