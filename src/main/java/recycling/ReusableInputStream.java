/*
 * Gives a BufferedInputStream a buffer taken from a shared array pool. The pool is kept only so
 * recycle can return that same array.
 */
package recycling;

import java.io.BufferedInputStream;
import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * A buffered stream whose buffer is borrowed from the pool; it grows as far as the mark limit asks.
 * recycle hands the buffer back, after which the stream reads as closed.
 */
public class ReusableInputStream extends BufferedInputStream {
    private final ArrayPool pool;

    public ReusableInputStream(InputStream in, ArrayPool pool) {
        // Size 1 keeps the superclass's own allocation tiny, because buf is replaced by the pooled
        // array on the next line.
        super(in, 1);
        this.pool = pool;
        this.buf = pool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, byte[].class);
    }

    public synchronized void recycle() {
        // The null check makes a second recycle do nothing, so the array is put back into the pool
        // at most once.
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }
}
