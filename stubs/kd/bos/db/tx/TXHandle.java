/*
 * Stand-in for the kd.bos platform's transaction handle: the scope of a transaction, closed when
 * the work in it is done.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
