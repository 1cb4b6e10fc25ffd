/*
 * Wraps a single public byte array field, with no methods.
 */
package com.quarivel.lightmeter.model;

public class AtomicByte {
    public byte[] bytes;

}
