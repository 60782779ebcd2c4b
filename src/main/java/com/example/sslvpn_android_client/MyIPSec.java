package com.example.sslvpn_android_client;

/**
 * The tunnel's packet transform for the security association the gateway hands out. Stand-in for
 * the native IPsec code: it takes the SA and applies the NULL transform (RFC 2410), so packets go
 * through unchanged; 0 from ipsecInit means the SA was taken.
 */
public class MyIPSec {

	private String sa;

	public int ipsecInit(String sa, int len) {
		if (sa == null || len <= 0 || sa.length() < len) {
			return -1;
		}
		this.sa = sa.substring(0, len);
		return 0;
	}

	/** Copies len bytes from in (at 0) to out at offset; -1 without an SA. */
	public int ipsecEncode(byte[] in, byte[] out, int offset, int len) {
		if (sa == null) {
			return -1;
		}
		System.arraycopy(in, 0, out, offset, len);
		return len;
	}

	/** Copies len bytes from in at offset to out (at 0); -1 without an SA. */
	public int ipsecDecode(byte[] in, int offset, byte[] out, int len) {
		if (sa == null) {
			return -1;
		}
		System.arraycopy(in, offset, out, 0, len);
		return len;
	}

	public void ipsecCleanup() {
		sa = null;
	}
}
