/*
 * Stands in for the native memory behind Fresco's NativeMemoryChunk. Each allocation is a Java
 * byte array, filed in a sorted map under a made-up base address. Every read or copy finds its
 * block as the greatest base not above the address it is given, then works at the offset from that
 * base.
 */
package cn.com.quarelor.gctx.shadows;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of Fresco's NativeMemoryChunk under Robolectric: its native memory (malloc'd blocks addressed by
 * pointer) is a flat address space of Java byte arrays, each block at its own base address; copies come with base
 * address + offset.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
    private static long next = 0x1000;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // Each base skips the block's size plus 0x1000. A first allocation of 100 bytes returns
        // 0x1000 and moves next to 0x2064, where the next block starts.
        next += size + 0x1000L;
        blocks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        blocks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(from);
        // The array index is the distance from the block's base, so address 0x1000 + 10 maps to
        // index 10 of the block at 0x1000.
        System.arraycopy(block.getValue(), (int) (from - block.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(to);
        System.arraycopy(from, offset, block.getValue(), (int) (to - block.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        // Source and target are looked up separately, so one copy can run from one block into
        // another.
        Map.Entry<Long, byte[]> source = block(from);
        Map.Entry<Long, byte[]> target = block(to);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()),
                target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = block(address);
        return block.getValue()[(int) (address - block.getKey())];
    }

    /**
     * floorEntry picks the block with the greatest base that is not above the address.
     */
    private static synchronized Map.Entry<Long, byte[]> block(long address) {
        return blocks.floorEntry(address);
    }
}
