/*
 * Builds packets with InStream, which writes them, and reads them with OutStream and
 * ReceiveCallback.Parse, which dispatches to an IReceiveCallback. Dynamic proxies stand in for the
 * callback and record which methods Parse calls and with which arguments. The SM4 test reaches
 * SM4Tool's private expandKey and crypt by reflection to check one raw block, then checks the
 * public encode and decode as a pair.
 */
package cn.com.quarelor.ldbook.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.com.quarelor.ldbook.tools.SM4Tool;

/**
 * The IM wire rules the chat rests on: network byte order, UTF-8 byte lengths, the field order ReceiveCallback
 * reads, and SM4 as specified.
 */
public class WireTest {

    @Test
    public void userMessagePacketParsesIntoTheCallbackInOrder() {
        // Fields are written in the order OnUserMessage receives them: packet code, two user ids,
        // type, time in ms, text, font and message id.
        InStream s = new InStream();
        s.Write(-329513858);
        s.Write("1001");
        s.Write("1002");
        Method.Enum_Write(s, Method.MessageType.MessageType_Image);
        s.Write(1700000000123L);
        s.Write("中文 text");
        Method.FontInfo font = new Method.FontInfo();
        font.szFontType = "宋体";
        font.fontSize = 9;
        font.fontColor = 0x6e6e6e;
        Method.FontInfo_Write(s, font);
        s.Write("msg-1");
        final List<Object[]> calls = new ArrayList<>();
        // The proxy records the arguments of OnUserMessage calls only and returns null from every
        // call.
        IReceiveCallback cb = (IReceiveCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IReceiveCallback.class}, new InvocationHandler() {
                    public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
                        if (m.getName().equals("OnUserMessage")) calls.add(a);
                        return null;
                    }
                });
        ReceiveCallback.Parse(cb, s.GetBytes());
        // Exactly one OnUserMessage call is expected, with each argument in the position it was
        // written.
        assertEquals(1, calls.size());
        Object[] a = calls.get(0);
        assertEquals("1001", a[0]);
        assertEquals("1002", a[1]);
        assertEquals(Method.MessageType.MessageType_Image, a[2]);
        assertEquals(1700000000123L, a[3]);
        assertEquals("中文 text", a[4]);
        assertEquals("宋体", ((Method.FontInfo) a[5]).szFontType);
        assertEquals(0x6e6e6e, ((Method.FontInfo) a[5]).fontColor);
        assertEquals("msg-1", a[6]);
    }

    @Test
    public void numbersAreBigEndianAndStringsCountUtf8Bytes() {
        // 0x0102 in 4 bytes puts the most significant byte first, giving 00 00 01 02.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, BaseStream.Change2Bytes(0x0102, 4));
        InStream s = new InStream();
        s.Write("中");
        // The length prefix is 3, the UTF-8 byte count of the single character, not its char count
        // of 1.
        assertArrayEquals(new byte[]{0, 0, 0, 3, (byte) 0xe4, (byte) 0xb8, (byte) 0xad}, s.GetBytes());
        OutStream in = new OutStream(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe});
        // FF FF FF FE read as a signed big-endian int is -2.
        assertEquals(-2, in.ReadInt());
    }

    @Test
    public void truncatedPacketReachesNoCallback() {
        InStream s = new InStream();
        s.Write(-401957309); // OnUserLoginSuccess, whose bool is missing
        final List<String> calls = new ArrayList<>();
        IReceiveCallback cb = (IReceiveCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IReceiveCallback.class}, new InvocationHandler() {
                    public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
                        calls.add(m.getName());
                        return null;
                    }
                });
        // Parse may throw on the short packet; the test only requires that OnUserLoginSuccess was
        // not called.
        try {
            ReceiveCallback.Parse(cb, s.GetBytes());
        } catch (IndexOutOfBoundsException expected) {
            // the packet is dropped
        }
        assertFalse(calls.contains("OnUserLoginSuccess"));
    }

    @Test
    public void sm4MatchesTheStandardVectorAndRoundTrips() throws Exception {
        byte[] key = hex("0123456789abcdeffedcba9876543210");
        // expandKey yields the int[] that crypt takes, and crypt changes the block in place, as
        // the check on block afterwards shows.
        java.lang.reflect.Method expand = SM4Tool.class.getDeclaredMethod("expandKey", byte[].class);
        java.lang.reflect.Method crypt = SM4Tool.class.getDeclaredMethod("crypt", byte[].class, int.class, int[].class);
        expand.setAccessible(true);
        crypt.setAccessible(true);
        // The block to encrypt equals the key, as in the standard's single-block example.
        byte[] block = key.clone();
        crypt.invoke(null, block, 0, expand.invoke(null, key));
        assertArrayEquals(hex("681edf34d206965e86b3e94f536e4246"), block);

        byte[] frame = "帧 payload of 20+ bytes".getBytes("UTF-8");
        byte[] enc = SM4Tool.encode(frame, frame.length);
        // The frame is 24 UTF-8 bytes, which is not a multiple of 16, yet the output must be a
        // whole number of 16-byte blocks.
        assertEquals(0, enc.length % 16);
        // decode over the full length must give back exactly the original 24 bytes, so anything
        // added by encode is removed.
        assertArrayEquals(frame, SM4Tool.decode(enc, enc.length));
    }

    /**
     * Parses two hex digits per byte: "fe" parses to 254 and is cast to -2.
     */
    private static byte[] hex(String h) {
        byte[] r = new byte[h.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return r;
    }
}
