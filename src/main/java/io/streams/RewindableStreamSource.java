/*
 * Wraps an input stream in a pool-backed ReusableInputStream marked at its start. Each open()
 * rewinds to that mark and hands back the same stream object, and release() recycles it. The
 * nested factory builds one such source per raw stream with a shared pool and reports InputStream
 * as its data class.
 */
package io.streams;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import recycling.ReusableInputStream;

public final class RewindableStreamSource implements StreamSource
{
    private final ReusableInputStream stream;
    
    @Override
    public InputStream open() throws IOException {
        this.stream.reset();
        return this.stream;
    }
    
    @Override
    public void release() {
        this.stream.recycle();
    }
    
    RewindableStreamSource(final InputStream inputStream, final ArrayPool byteArrayPool) {
        this.stream = new ReusableInputStream(inputStream, byteArrayPool);
        // Allows rewinding over the first 5 MiB read
        this.stream.mark(5242880);
    }
    
    public static final class RewindableStreamFactory implements Factory<InputStream>
    {
        private final ArrayPool pool;
        
        public RewindableStreamFactory(final ArrayPool pool) {
            this.pool = pool;
        }
        
        @Override
        public StreamSource build(final InputStream inputStream) {
            return new RewindableStreamSource(inputStream, this.pool);
        }
        
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }
    }
}
