package com.zallador.mdrmigration.custom;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and resource helpers.
 */
public class IOUtils {

    /**
     * Streams are copied in 8 KiB chunks.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads a raw resource completely and decodes it as UTF-8.
     */
    public static String loadRawResourceFileAsString(Context context, int rawResourceId) throws IOException {
        // The stream is closed by copyStream.
        InputStream in = context.getResources().openRawResource(rawResourceId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // Bytes that are not valid UTF-8 become replacement characters rather than an error.
        return out.toString("UTF-8");
    }

    /**
     * Copies everything from in to out and closes both streams afterwards.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The flush comes before close so buffered output is written even if close fails.
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                // The nested finally closes out even when closing in throws.
                out.close();
            }
        }
    }
}
