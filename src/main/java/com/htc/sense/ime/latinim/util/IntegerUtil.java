/*
 * Formats a long as lowercase hex or decimal text, padded with leading zeros to a minimum width.
 */
package com.htc.sense.ime.latinim.util;

public class IntegerUtil {
	
	public static String toHexStr(long val, int desiredLen) {
		int beg = 0;
        final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        
        char[] buf = new char[16];
        int i = 16;
        int cPerByte = 4;
        int mask = 0xf;

        // Writes all 16 nibbles, starting from the lowest; the shift keeps the sign, so a negative
        // value fills the high digits with f.
        do {
            buf[i-1] = hexDigits[(int)val & mask];
            val >>= cPerByte;
        } while (--i > 0);        
        
        beg = 0;
        // Strips leading zeros but keeps at least desiredLen digits, so 0x1a with desiredLen 4
        // gives "001a". Digits beyond desiredLen are never cut, and val 0 with desiredLen 0 gives
        // an empty string.
        while( (beg<(16-desiredLen)) && (buf[beg]=='0') ) {
        	beg++;
        }
        
        return new String(buf).substring(beg);		
	}

	public static String toDecStr(long val, int desiredLen) {
		String str = Long.toString(val);
		int len = str.length();
		
		// Pads on the left only when the number is shorter: toDecStr(7, 2) gives "07", while a
		// longer number is returned whole.
		if(desiredLen > len) {
			char[] buf = new char[desiredLen];
		
			int padLen = desiredLen-len;
			int i;
			
			i = 0;			
			while(i<padLen) {
				buf[i] = '0';				
				i++;
			}
			
			int oriIdx = 0;
			while(i<desiredLen) {
				buf[i] = str.charAt(oriIdx);
				i++;
				oriIdx++;
			}
			
			return new String(buf);
		}
		else {
			return str;
		}
	}
}
