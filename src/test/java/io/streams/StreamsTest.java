/*
 * Tests two stream classes that borrow byte arrays from a Glide ArrayPool.
 * PooledBufferedOutputStream must pass every kind of write through whole and in order, and return
 * its array to the pool exactly once. The source built by RewindableStreamFactory must give the
 * same bytes each time it is opened.
 */
package io.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

@RunWith(RobolectricTestRunner.class)
public class StreamsTest {
    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes each array the same on every run, so a failure
        // repeats.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void bufferedWritesArriveWholeInOrderAndTheArrayGoesBackOnce() throws Exception {
        ArrayPool pool = new LruArrayPool();
        byte[] buffer = new byte[ArrayPool.STANDARD_BUFFER_SIZE_BYTES];
        // A known array goes into the pool first, so the final checks can tell whether that very
        // array ended up back in the pool, and how many times.
        pool.put(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] small = randomBytes(100);
        // 200000 bytes exceeds STANDARD_BUFFER_SIZE_BYTES, which is 64 KB in Glide, so this write
        // cannot fit in one buffer.
        byte[] large = randomBytes(200000);
        PooledBufferedOutputStream stream = new PooledBufferedOutputStream(out, pool);
        stream.write(7);
        stream.write(small);
        stream.write(large, 0, large.length);
        stream.write(small, 10, 20);
        stream.close();
        // A second close must not return the array a second time.
        stream.close();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(7);
        expected.write(small);
        expected.write(large);
        expected.write(small, 10, 20);
        assertArrayEquals(expected.toByteArray(), out.toByteArray());
        assertSame(buffer, pool.get(buffer.length, byte[].class));
        // The second get gives a different array, so the pool held the known one only once despite
        // two closes.
        assertNotSame(buffer, pool.get(buffer.length, byte[].class));
    }

    @Test
    public void rewindableSourceReadsTheSameBytesAgain() throws Exception {
        // 300000 bytes is well over one standard buffer, so more than a buffer's worth must be
        // replayed.
        byte[] data = randomBytes(300000);
        StreamSource source = new RewindableStreamSource.RewindableStreamFactory(new LruArrayPool())
                .build(new ByteArrayInputStream(data));
        InputStream first = source.open();
        // The first stream is read to the end before the second open, so the source must replay
        // bytes already consumed.
        assertArrayEquals(data, first.readAllBytes());
        assertArrayEquals(data, source.open().readAllBytes());
        source.release();
    }
}
