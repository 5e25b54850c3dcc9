/*
 * Stand-in for the kd.bos platform's database route: the name of one of the databases (pmc, scm,
 * sys) that DB reaches.
 */
package kd.bos.db;

public class DBRoute {
    final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
