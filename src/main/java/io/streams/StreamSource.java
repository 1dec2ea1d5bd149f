/*
 * Declares stream sources that can be opened and released, and factories that build one from a
 * value of their data class.
 */
package io.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of an input stream that can be opened again until it is released.
 */
public interface StreamSource {
    InputStream open() throws IOException;

    void release();

    /**
     * Builds a source for data of type T.
     */
    interface Factory<T> {
        StreamSource build(T data);

        Class<T> getDataClass();
    }
}
