/*
 * Checked exception for a message that could not be serialized, keeping the cause.
 */
package com.quataren.poker.net;

public class MessageSerializationException extends Exception {
    public MessageSerializationException(Exception cause) {
        super(cause);
    }
}
