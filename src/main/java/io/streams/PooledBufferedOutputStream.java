/*
 * Buffers writes to a wrapped stream in a byte array borrowed from a Glide ArrayPool, and gives
 * the array back to the pool on close. Bytes collect until the buffer is full and then go out in
 * one write; flush and close push out any partial buffer first. After close the buffer is gone, so
 * the stream must not be written again.
 */
package io.streams;

import java.io.IOException;
import java.io.OutputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class PooledBufferedOutputStream extends OutputStream
{
    private final OutputStream out;
    private ArrayPool pool;
    private byte[] buffer;
    private int count;
    
    public PooledBufferedOutputStream(final OutputStream outputStream, final ArrayPool byteArrayPool) {
        this(outputStream, byteArrayPool, ArrayPool.STANDARD_BUFFER_SIZE_BYTES);
    }
    
    @Override
    public void write(final byte[] array) throws IOException {
        this.write(array, 0, array.length);
    }
    
    private void flushIfFull() throws IOException {
        if (this.count == this.buffer.length) {
            this.flushBuffer();
        }
    }
    
    private void flushBuffer() throws IOException {
        if (this.count > 0) {
            this.out.write(this.buffer, 0, this.count);
            this.count = 0;
        }
    }
    
    private void releaseBuffer() {
        if (this.buffer != null) {
            this.pool.put(this.buffer);
            this.buffer = null;
        }
    }
    
    @Override
    public void close() throws IOException {
        try {
            this.flush();
        }
        finally {
            this.out.close();
        }
        this.releaseBuffer();
    }
    
    @Override
    public void flush() throws IOException {
        this.flushBuffer();
        this.out.flush();
    }
    
    @Override
    public void write(final int n) throws IOException {
        this.buffer[this.count++] = (byte)n;
        this.flushIfFull();
    }
    
    PooledBufferedOutputStream(final OutputStream out, final ArrayPool pool, final int size) {
        this.out = out;
        this.pool = pool;
        this.buffer = pool.get(size, byte[].class);
    }
    
    /**
     * For example, with a 1000-byte buffer already holding 100 bytes, writing 2500 bytes copies
     * 900 to fill it and flushes. With the buffer now empty, the remaining 1600 go straight to the
     * stream. A zero length runs the loop once and copies nothing.
     */
    @Override
    public void write(final byte[] array, final int offset, final int length) throws IOException {
        int written = 0;
        do {
            final int remaining = length - written;
            final int position = offset + written;
            // Large chunks go straight to the stream when nothing is buffered
            if (this.count == 0 && remaining >= this.buffer.length) {
                this.out.write(array, position, remaining);
                return;
            }
            final int min = Math.min(remaining, this.buffer.length - this.count);
            System.arraycopy(array, position, this.buffer, this.count, min);
            this.count += min;
            written += min;
            this.flushIfFull();
        } while (written < length);
    }
}
