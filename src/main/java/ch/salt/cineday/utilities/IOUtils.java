/*
 * Reads a whole InputStream into a byte array in memory.
 */
package ch.salt.cineday.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Copies in 8 KB chunks until read returns -1. Only count bytes of each chunk are written,
        // since a read may fill the buffer only partly.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
