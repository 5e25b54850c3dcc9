/*
 * Stand-in for the kd.bos platform's database access, over JDBC. Each route takes its JDBC URL
 * from the system property kd.db.<route>.url; by default it is an in-memory H2 database made from
 * the route's schema, db/<route>.sql on the class path. One connection per route stays open.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    private static Connection connection(DBRoute route) {
        return CONNECTIONS.computeIfAbsent(route.routeKey, key -> {
            String url = System.getProperty("kd.db." + key + ".url",
                    "jdbc:h2:mem:" + key + ";INIT=RUNSCRIPT FROM 'classpath:db/" + key + ".sql'");
            try {
                return DriverManager.getConnection(url);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, new SqlBuilder().append(sql));
    }

    /**
     * All rows are read into memory and the JDBC result is closed before returning, so
     * DataSet.close does nothing here, unlike the platform's DataSet, which holds resources until
     * it is closed.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        try (PreparedStatement ps = prepare(route, sql);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<String> labels = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                labels.add(meta.getColumnLabel(i).toUpperCase());
            }
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[labels.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new Row(labels, values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int execute(DBRoute route, SqlBuilder sql) {
        try (PreparedStatement ps = prepare(route, sql)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection(route).prepareStatement(sql)) {
            for (Object[] values : params) {
                bind(ps, values).addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean exitsTable(DBRoute route, String table) {
        try (ResultSet rs = connection(route).getMetaData().getTables(null, null, table.toUpperCase(), null)) {
            return rs.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The next id of the sequence of that name. */
    public static long genLongId(String name) {
        // Ids here come from a per-name in-memory counter starting at 100001 and restarting with
        // each JVM, unlike the platform's distributed id generator.
        return SEQUENCES.computeIfAbsent(name, key -> new AtomicLong(100000L)).incrementAndGet();
    }

    private static PreparedStatement prepare(DBRoute route, SqlBuilder sql) throws SQLException {
        return bind(connection(route).prepareStatement(sql.getSql()), sql.getParams().toArray());
    }

    private static PreparedStatement bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
