package com.dallelio.easy.commons.utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

public class IOUtils {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }

    public static void close(Collection<? extends Closeable> closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                close(closeable);
            }
        }
    }
}
