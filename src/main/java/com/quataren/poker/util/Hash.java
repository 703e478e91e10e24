/*
 * Computes the SHA-1 digest of a string and returns it as 40 lowercase hex characters, two per
 * digest byte, high nibble first.
 */
package com.quataren.poker.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hash {
    private Hash() {
    }

    public static final String sha1(String input) throws NoSuchAlgorithmException {
        char[] hexChars = new char[16];

        //char[0] = '0'; char[1] = '1'; ... char[9] = '9'
        int i;
        for (i = 0; i < 10; i++) {
            hexChars[i] = (char) ('0' + i);
        }

        //char[10] = 'a'; char[11] = 'b'; ... char[15] = 'f';
        for (i = 0; i < 6; i++) {
            hexChars[i + 10] = (char) ('a' + i);
        }

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // getBytes uses the platform default charset, so non-ASCII input is hashed as that charset
        // encodes it.
        byte[] hash = md.digest(input.getBytes());

        char[] hashChars = new char[40];
        // i is reset to 0 here after the table loops; k advances by two per byte, so the 20 digest
        // bytes fill all 40 chars.
        for (int j, b, k = i = 0; i < hash.length; i++) {
            // & 0xFF removes sign extension; for example, byte -1 becomes 255, giving 'f' then
            // 'f'.
            b = hash[i] & 0xFF;
            j = b >> 4;
            hashChars[k] = hexChars[j];
            ++k;
            hashChars[k] = hexChars[b & 0x0F];
            ++k;
        }

        return new String(hashChars);
    }
}
