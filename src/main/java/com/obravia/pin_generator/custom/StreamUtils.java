/*
 * Reads an entire InputStream into memory in 4096-byte chunks through a ByteArrayOutputStream,
 * then decodes the collected bytes as UTF-8 text.
 */
package com.obravia.pin_generator.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {
    static final int BUFFER_SIZE = 4096;

    public static String InputStreamTOString(InputStream in) {

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int size = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // Reads until end of stream; a read failure returns null rather than the bytes
            // already collected.
            while ((size = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bo.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String s = null;
        try {
            // Decoding runs only after every chunk is buffered, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly; if the charset lookup fails, s stays
            // null and null is returned.
            s = new String(bo.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return s;

    }
}
