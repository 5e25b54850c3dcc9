/*
 * Stand-in for the kd.bos platform's distributed-transaction parameters: values by name, put by
 * the caller.
 */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {
}
