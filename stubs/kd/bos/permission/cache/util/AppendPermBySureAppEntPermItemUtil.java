/*
 * Small working stand-in for the kd.bos platform's role permissions, kept in t_perm_rolegrant
 * (role, app, entity, permission item) on route sys. Each row [source app, entity, item, target
 * app, entity, item, unused] gives every role that holds the source item the target item, unless
 * it holds it already.
 */
package kd.bos.permission.cache.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.permission.model.PermResult;

public class AppendPermBySureAppEntPermItemUtil {
    private static final String GRANT_SQL = "INSERT INTO t_perm_rolegrant (froleid, fappid, fentityid, fpermitemid)"
            + " SELECT DISTINCT s.froleid, CAST(? AS VARCHAR), CAST(? AS VARCHAR), CAST(? AS VARCHAR) FROM t_perm_rolegrant s"
            + " WHERE s.fappid = ? AND s.fentityid = ? AND s.fpermitemid = ? AND NOT EXISTS (SELECT 1 FROM t_perm_rolegrant t"
            + " WHERE t.froleid = s.froleid AND t.fappid = ? AND t.fentityid = ? AND t.fpermitemid = ?)";

    /** Writes a line of progress per row into processInfo; a malformed row makes the result not ok. */
    public static PermResult upgrade(List<Object[]> old2NewPermMapList, StringBuilder processInfo) {
        boolean ok = true;
        for (int i = 0; i < old2NewPermMapList.size(); i++) {
            Object[] row = old2NewPermMapList.get(i);
            if (row.length != 7 || Arrays.stream(row, 0, 6).anyMatch(id -> id == null || id.toString().isBlank())) {
                ok = false;
                processInfo.append(String.format("row %d skipped, it needs seven elements and six ids: %s%n", i + 1, Arrays.toString(row)));
                continue;
            }
            int granted = DB.execute(DBRoute.of("sys"), new SqlBuilder().append(GRANT_SQL,
                    row[3], row[4], row[5], row[0], row[1], row[2], row[3], row[4], row[5]));
            processInfo.append(String.format("row %d: %s/%s/%s -> %s/%s/%s granted to %d roles%n",
                    i + 1, row[0], row[1], row[2], row[3], row[4], row[5], granted));
        }
        return new PermResult(ok);
    }
}
