/*
 * Stand-in for the kd.bos platform's eventual-consistency step: the framework calls execute with
 * the transaction's parameters and the previous step's return.
 */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {
    public abstract DtxResponse execute(Object param, Object lastReturn) throws Exception;
}
