/*
 * Serialized message bytes; senders write only the first size bytes of the array.
 */
package com.quataren.poker.net;

public final class SerializedMessage {
    public final byte[] bytes;
    public final int size;

    public SerializedMessage(byte[] bytes, int size) {
        this.bytes = bytes;
        this.size = size;
    }
}
