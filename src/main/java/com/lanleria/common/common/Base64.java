/*
 * Hands the whole string to the JDK MIME decoder and returns its bytes; a null string throws
 * NullPointerException.
 */
package com.lanleria.common.common;

public class Base64 {

    /**
     * Decodes standard Base64; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
