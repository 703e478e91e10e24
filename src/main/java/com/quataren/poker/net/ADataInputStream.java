/*
 * Reads the variable-length signed integers written by ADataOutputStream.writeVariableInt, plus
 * everything DataInputStream reads.
 */
package com.quataren.poker.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ADataInputStream extends DataInputStream {

	public ADataInputStream(InputStream in) {
		super(in);
	}

	/**
	 * The first byte holds the sign in bit 7, a continuation flag in bit 6 and the low six bits of
	 * the magnitude; each following byte adds seven more bits, with bit 7 marking that another
	 * byte follows. Example: bytes 0x64, 0x01 give 36, then 36 | (1 << 6) = 100.
	 */
	public long readVariableInt() throws IOException {
		int b1 = in.read();
		if (b1 == -1) {
			throw new EOFException();
		}

		boolean neg = (b1 & 0x80) != 0;
		long n = b1 & 0x3F;

		if ((b1 & 0x40) != 0) {
			int shift = 6;

			do {
				int b = in.read();
				if (b == -1) {
					throw new EOFException();
				}

				n |= (b & 0x7FL) << shift;

				// Once shift passes 64 the loop stops even if bit 7 is still set.
				if ((b & 0x80) == 0 || shift > 64) {
					break;
				}
				
				shift += 7;

			} while (true);

		}
		
		return neg ? -n : n;
	}

	/**
	 * Writes Long.MAX_VALUE with writeVariableInt, reads it back and prints the value and the
	 * encoded bytes.
	 */
	public static void main(String[] args) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
		ADataOutputStream dos = new ADataOutputStream(bos);
		
		long val = Long.MAX_VALUE;
		dos.writeVariableInt(val);
		
		byte[] buf = bos.toByteArray();
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		ADataInputStream dis = new ADataInputStream(bis);

		val = dis.readVariableInt();
		System.out.println("read " + val);
		System.out.println("BUF=" + Arrays.toString(buf));
	}
	
}
