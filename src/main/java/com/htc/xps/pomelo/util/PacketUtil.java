/*
 * Computes and checks an integer checksum over a handset log packet. The checksum adds the signed
 * UTF-8 byte sums of three device-info strings. For each payload entry it also adds a
 * shift-and-xor value taken from sparse positions in the data string's UTF-8 bytes and in the
 * attachment bytes. calcLogPacketCheckSum returns a rebuilt packet carrying that value, and
 * validateLogPacketCheckSum recomputes it and compares it with the stored one.
 */
package com.htc.xps.pomelo.util;

import com.htc.xps.pomelo.log.HandsetLogPKT;
import com.htc.xps.pomelo.log.LogPayload;

public class PacketUtil {

	/**
	 * Shift applied between xors in calcBinary; int arithmetic overflows silently, so bits shifted
	 * past bit 31 are lost and long inputs wrap.
	 */
	private static final int SHIFT_BITS = 5;

	private static final String CHARSET_UTF8 = "UTF-8";

	public static HandsetLogPKT calcLogPacketCheckSum(HandsetLogPKT pkt){
		int checkSum = getLogPacketCheckSumForLookup1(pkt);
		// The checksum is set on a builder, so callers must use the returned packet.
		HandsetLogPKT.Builder b = new HandsetLogPKT.Builder(pkt);
		b.check_sum=Integer.valueOf(checkSum);
		return b.build();
	}

	public static boolean validateLogPacketCheckSum(HandsetLogPKT pkt){
		// A packet whose check_sum is null fails validation and is not unboxed for the ==
		// comparison.
		int calc_checksum = getLogPacketCheckSumForLookup1(pkt);
		return (pkt.check_sum != null && calc_checksum == pkt.check_sum);
	}

	/**
	 * check_sum itself is never read here, so the value is the same before and after
	 * calcLogPacketCheckSum; that is what lets validation match. A null device_info contributes
	 * nothing.
	 */
	protected static int getLogPacketCheckSumForLookup1(HandsetLogPKT handset_logpkt)
	{
		int chkSum = 0;
		if(handset_logpkt.device_info != null) {
			String device_id = handset_logpkt.device_info.device_id;
			chkSum += calcString(device_id);
			String device_sn = handset_logpkt.device_info.device_SN;
			chkSum += calcString(device_sn);
			String rom_version = handset_logpkt.device_info.rom_version;
			chkSum += calcString(rom_version);
		}

		// A null payload list counts as empty, and null entries inside it are skipped.
		int iSize = handset_logpkt.payload == null ? 0 : handset_logpkt.payload.size();
		for (int ii=0; ii<iSize; ii++) {
			LogPayload log_payload = handset_logpkt.payload.get(ii);
			if (log_payload != null){
				if (log_payload.data != null) {
					String strMsg = log_payload.data;
					byte[] strBytes = getBytesUTF8(strMsg);
					if(strBytes != null) chkSum += calcBinary(strBytes);
				}
				if (log_payload.attachment != null) {
					chkSum += calcBinary(log_payload.attachment.toByteArray());
				}
			}
		}
		outMsg("getLogPacketCheckSum","chkSum=["+chkSum+"]");
		return chkSum;
	}

	/**
	 * Adds the signed UTF-8 bytes, so non-ASCII characters lower the sum: "A" gives 65, while "é"
	 * encodes as 0xC3 0xA9 and gives -61 + -87 = -148. Null gives 0.
	 */
	protected static int calcString(final String strMsg) {
		int rc = 0;
		if(strMsg != null) {
			byte[] strBytes = getBytesUTF8(strMsg);
			if(strBytes != null) {
				for(int ii=0; ii<strBytes.length; ii++) rc += strBytes[ii];
			}
		}
		outMsg("calcString","rc=["+rc+"]");
		return rc;
	}

	/**
	 * Starts from bytes[0] and then (bytes[0] << 5) ^ bytes[1], since << binds tighter than ^. The
	 * loop then xors indices 1, 2, 3, 5, 8, 13 and so on, shifting before every second one. Bytes
	 * sign-extend, so a negative byte sets all high bits. Example {1,2,3}: 1, then 34, then 34^2 =
	 * 32, then (32<<5)^3 = 1027. Empty input gives 0.
	 */
	protected static int calcBinary(final byte[] bytes) {
		int cnt = 0;
		int check_sum = 0;

		if(bytes.length > 0) check_sum = check_sum ^ bytes[0];
		if(bytes.length > 1) check_sum = check_sum << SHIFT_BITS ^ bytes[1];

		// visits the bytes at Fibonacci offsets
		int prev = 0;
		for (int offset=1; bytes.length > prev + offset; ){
			int next = prev + offset;
			if (cnt++%2 == 1)
				check_sum = check_sum << SHIFT_BITS;
			check_sum = check_sum ^ bytes[next];
			prev = offset;
			offset = next;
		}
		outMsg("calcBinary","rc=["+check_sum+"]");
		return check_sum;
	}

	/**
	 * Returns null for null input or when encoding throws; callers then add nothing for that
	 * string.
	 */
	protected static byte[] getBytesUTF8(String s){
		byte[] rt = null;
		try {
			if(s != null) rt = s.getBytes(CHARSET_UTF8);
		} catch (Exception e){
			outMsg("getBytesUTF8","Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * The body is empty, so the trace messages built by the calculation methods are discarded.
	 */
	protected static void outMsg(String method, String msg){
	}
}
