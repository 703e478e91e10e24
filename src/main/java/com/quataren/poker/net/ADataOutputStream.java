/*
 * Writes signed integers in a variable-length form that ADataInputStream.readVariableInt decodes.
 */
package com.quataren.poker.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ADataOutputStream extends DataOutputStream {

	public ADataOutputStream(OutputStream out) {
		super(out);
	}

	public void writeVariableInt(long n) throws IOException {
		boolean neg = n < 0;
		if (neg) {
			n = -n;
		}

		// Example: 100 gives a first byte of 0x40 | 36 = 0x64 and then 0x01; -5 gives the single
		// byte 0x85.
		int b = ((int) n & 0x3F);
		if (neg) {
			b |= 0x80;
		}
		
		n >>>= 6;
		if (n != 0) {
			b |= 0x40;
			
			out.write(b);
			
			do {
				b = (int) n & 0x7F;
				n >>>= 7;

				if (n != 0) {
					b |= 0x80;
				}
				
				out.write(b);
			} while (n != 0);

		}
		else {
			out.write(b);
		}

	}

}
