/*
 * Tests the two SQL upgrades directly on tables in the pmc, scm and sys databases. Each test
 * deletes and reseeds every table it reads, so the results do not depend on earlier runs or on
 * test order, then checks the rows written into the new system-user columns.
 */
package kd.mmc.pmts.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

class SqlUpgradeServiceTest {

    private static final DBRoute PMC = DBRoute.of("pmc");
    private static final DBRoute SCM = DBRoute.of("scm");

    static void sql(DBRoute route, String sql, Object... params) {
        DB.execute(route, new SqlBuilder().append(sql, params));
    }

    /**
     * Formats the first three columns of each row as "a:b:c" so that whole tables can be compared
     * as lists; the DataSet is closed when reading ends.
     */
    static List<String> rows(DBRoute route, String sql) {
        List<String> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("test", route, sql)) {
            for (Row row : ds) {
                rows.add(row.getLong(0) + ":" + row.getLong(1) + ":" + row.getLong(2));
            }
        }
        return rows;
    }

    @Test
    void enterprisePersonsBecomeSystemUsers() {
        sql(SCM, "DELETE FROM t_pmbd_ep_hm_res_po");
        // Only code A01 has a system user (900), so person 5 can map and person 6 cannot.
        sql(SCM, "INSERT INTO t_pmbd_ep_hm_res_po VALUES (?, ?), (?, ?)", 5L, "A01", 6L, "B02");
        sql(DBRoute.of("sys"), "DELETE FROM t_SEC_User");
        sql(DBRoute.of("sys"), "INSERT INTO t_SEC_User VALUES (?, ?)", 900L, "A01");
        // Each entry holds a table, its old person column and its new user column; all three
        // tables get the same seed rows and expectations.
        String[][] tables = {{"t_pmrp_myquestion", "fhandler", "fhandlersys"},
            {"t_pmrp_myquestion_pr", "fhandler", "fhandlersys"},
            {"t_pmrp_riskregister", "friskpersonliable", "friskpersonliablesys"}};
        for (String[] t : tables) {
            sql(PMC, "DELETE FROM " + t[0]);
            // Rows 10 and 11 are handled by person 5, row 12 by person 6 and row 13 by no one (0).
            sql(PMC, "INSERT INTO " + t[0] + " (fid, " + t[1] + ") VALUES (?, ?), (?, ?), (?, ?), (?, ?)",
                10L, 5L, 11L, 5L, 12L, 6L, 13L, 0L);
        }

        assertTrue(new PmtsEnterpriseUserUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "pmc", "x.sql").isSuccess());

        for (String[] t : tables) {
            // Rows for person 5 become 0:900, with the old column cleared; row 12 keeps 6 with no
            // user, and row 13 stays 0:0. The third argument names the table that fails.
            assertEquals(List.of("10:0:900", "11:0:900", "12:6:0", "13:0:0"),
                rows(PMC, "SELECT fid, " + t[1] + ", " + t[2] + " FROM " + t[0] + " ORDER BY fid"), t[0]);
        }
    }

    @Test
    void handoverGetsSenderAndReceiverUsersOnlyWhenBothTablesExist() {
        sql(PMC, "DELETE FROM t_pmts_task_handover");
        // The sender and receiver pairs are (7,8), (7,9), (7,0) and (0,8); persons 7 and 8 map to
        // users 700 and 800, and person 9 has no record.
        sql(PMC, "INSERT INTO t_pmts_task_handover (fid, fsenderid, freciverid) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
            1L, 7L, 8L, 2L, 7L, 9L, 3L, 7L, 0L, 4L, 0L, 8L);
        sql(SCM, "DELETE FROM t_mpdm_manuperson");
        sql(SCM, "INSERT INTO t_mpdm_manuperson VALUES (?, ?), (?, ?)", 7L, 700L, 8L, 800L);
        String select = "SELECT fid, fsendersys, freciversys FROM t_pmts_task_handover ORDER BY fid";

        // Renaming the person table makes it absent; the upgrade must still succeed and leave
        // every row 0:0, and finally restores the name even if an assertion fails.
        sql(SCM, "ALTER TABLE t_mpdm_manuperson RENAME TO t_mpdm_manuperson_x");
        try {
            assertTrue(new PmtsTaskHandoverUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "pmc", "x.sql").isSuccess());
            assertEquals(List.of("1:0:0", "2:0:0", "3:0:0", "4:0:0"), rows(PMC, select));
        } finally {
            sql(SCM, "ALTER TABLE t_mpdm_manuperson_x RENAME TO t_mpdm_manuperson");
        }

        assertTrue(new PmtsTaskHandoverUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "pmc", "x.sql").isSuccess());
        // Row 2 stays 0:0 even though sender 7 maps, while rows 3 and 4, whose other side is 0,
        // get their one user.
        assertEquals(List.of("1:700:800", "2:0:0", "3:700:0", "4:0:800"), rows(PMC, select));
    }
}
