/*
 * Tests PermissionItemUpgradeService against the in-memory sys database. Each test seeds or alters
 * t_perm_rolegrant, runs the upgrade hook through upgrade(), and checks the UpgradeResult and each
 * role's grants as read back by items(). The second test changes shared state, the static
 * PER_QUERY and the table's name, and restores both in finally blocks so that later tests see them
 * unchanged.
 */
package kd.mmc.pmts.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.UpgradeResult;

class PermissionItemUpgradeServiceTest {

    private static final DBRoute SYS = DBRoute.of("sys");

    /**
     * Binds params to the ? marks in order and runs the statement on the sys route.
     */
    static void sql(String sql, Object... params) {
        DB.execute(SYS, new SqlBuilder().append(sql, params));
    }

    /**
     * Gives the role's grants as "entity/item" strings, sorted by item id in the query so that
     * whole lists can be compared in order.
     */
    static List<String> items(String role) {
        List<String> items = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("test", SYS, new SqlBuilder().append(
            "SELECT fentityid, fpermitemid FROM t_perm_rolegrant WHERE froleid = ? ORDER BY fpermitemid", role))) {
            for (Row row : ds) {
                items.add(row.getString("fentityid") + "/" + row.getString("fpermitemid"));
            }
        }
        return items;
    }

    static UpgradeResult upgrade() {
        return new PermissionItemUpgradeService().afterExecuteSqlWithResult("1", "1", "sys", "x.sql");
    }

    @Test
    void holdersOfTheQueryItemGainTheMappedItems() {
        // The table is emptied first because the sys connection, and so the in-memory database,
        // stays open across tests.
        sql("DELETE FROM t_perm_rolegrant");
        sql("INSERT INTO t_perm_rolegrant VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
            "R1", "25VIAUN2CH8U", "pmts_demand_list", "47150e89000000ac",
            "R2", "25VIAUN2CH8U", "pmts_demand_list", "4730fc9f000004ae",
            "R3", "25VIAUN2CH8U", "pmts_mytask", "47150e89000000ac");

        UpgradeResult result = upgrade();

        assertTrue(result.isSuccess());
        assertEquals("warning", result.getEl());
        // R1 and R3 hold 47150e89000000ac and each gains 4730fc9f000003ae on the entity it already
        // had, while R2, without that item, keeps only its own grant.
        assertEquals(List.of("pmts_demand_list/47150e89000000ac", "pmts_demand_list/4730fc9f000003ae",
            "pmts_demand_list/4730fc9f000004ae"), items("R1"));
        assertEquals(List.of("pmts_demand_list/4730fc9f000004ae"), items("R2"));
        assertEquals(List.of("pmts_mytask/47150e89000000ac", "pmts_mytask/4730fc9f000003ae"), items("R3"));
    }

    @Test
    void malformedRowsAndUtilFailuresGiveNoSuccess() {
        String query = PermissionItemUpgradeService.PER_QUERY;
        // A blank PER_QUERY makes the mapping rows fail the id check, so they are reported as
        // skipped and the result is not a success.
        PermissionItemUpgradeService.PER_QUERY = " ";
        try {
            UpgradeResult result = upgrade();
            assertFalse(result.isSuccess());
            assertTrue(result.getErrorInfo().contains("skipped"), result.getErrorInfo());
            assertEquals("Permission item upgrade service finish.", result.getLog());
        } finally {
            PermissionItemUpgradeService.PER_QUERY = query;
        }

        // With the table renamed the grant SQL fails, and the error names the table in the upper
        // case that the database reports.
        sql("ALTER TABLE t_perm_rolegrant RENAME TO t_perm_rolegrant_x");
        try {
            UpgradeResult result = upgrade();
            assertFalse(result.isSuccess());
            assertTrue(result.getErrorInfo().contains("T_PERM_ROLEGRANT"), result.getErrorInfo());
        } finally {
            sql("ALTER TABLE t_perm_rolegrant_x RENAME TO t_perm_rolegrant");
        }
    }
}
