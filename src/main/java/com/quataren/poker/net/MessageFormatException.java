/*
 * A checked exception that carries an IOException as its cause.
 */
package com.quataren.poker.net;

import java.io.IOException;

@SuppressWarnings("serial")
public final class MessageFormatException extends Exception {
	
	public MessageFormatException(IOException e) {
		super(e);
	}
	
}
