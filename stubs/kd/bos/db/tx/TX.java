/*
 * Stand-in for the kd.bos platform's transactions. The JDBC connections of DB commit each
 * statement, so a scope that joins no outer transaction needs nothing more than a plain handle.
 */
package kd.bos.db.tx;

public class TX {
    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
