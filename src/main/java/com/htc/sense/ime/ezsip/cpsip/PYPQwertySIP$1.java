/*
 * Converts a pressed key into the code the TouchPal engine receives, adding a touch-region offset
 * when misstype correction is on and the view is in a quick-press mode. Only the separator takes a
 * key code; every other call passes an index into mKeys.
 */
package com.htc.sense.ime.ezsip.cpsip;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.KeyInputBufHandler;

class PYPQwertySIP$1 
	implements KeyInputBufHandler.KeyInitListener
{

	final PYPQwertySIP sip;

	PYPQwertySIP$1(PYPQwertySIP pypqwertysip)
	{
		sip = pypqwertysip;
	}
	
	// maps a key to its TouchPal code, adding a region offset in quick-press modes
	public int getMapKeyCode(int keyCode, int x, int y)
	{
		int mapIndex = 0;
		switch(keyCode)
		{
			case 239:
				if(1 == HTCIMMData.mEnableMisstypeCorrection)
				{
					// Splits the separator, found through mSepKeyIdx, into horizontal thirds of
					// rc_common_w, capped at 2.
					int hKeyIndex = (x - sip.mKeys[sip.mSepKeyIdx].x) / sip.mKeys[sip.mSepKeyIdx].rc_common_w;
					if(hKeyIndex > 2)
						hKeyIndex = 2;
					// Fast mode sends 54 unless the touch is in the first third. Medium mode sends
					// 54 only in the last third.
					if(2 == sip.mRCMode)
					{
						mapIndex = hKeyIndex != 0 ? 54 : keyCode;
						if(IMELog.isLoggable(4))
							IMELog.i(false, "[20111102]", "<<<<<<<<<<<<<<<<<<< [Fast_SEPARATOR]quadrant=" + hKeyIndex + "  ,Map_KeyCode=" + mapIndex);
						return mapIndex;
					}
					if(1 == sip.mRCMode)
					{
						mapIndex = hKeyIndex != 2 ? keyCode : 54;
						if(IMELog.isLoggable(3))
							IMELog.i(false, "[20111102]", "<<<<<<<<<<<<<<<<<<< [MEDIUM_SEPARATOR]quadrant=" + hKeyIndex + "  ,Map_KeyCode=" + mapIndex);
						return mapIndex;
					}
				}
				return keyCode;
			default:
				// Letters start at 29: 'a' (97) gives 29 and 'c' gives 31.
				mapIndex = sip.mKeys[keyCode].codes[0] - 97 + 29;
				if(1 == HTCIMMData.mEnableMisstypeCorrection)
					switch(sip.mRCMode)
					{
					case 1:
					{
						// Medium mode adds 1000, 2000 or 3000 by horizontal third. Example: key
						// x=100, rc_common_w=20, touch x=145 gives third 2, so 'a' becomes 3029.
						int hKeyIndex = (x - sip.mKeys[keyCode].x) / sip.mKeys[keyCode].rc_common_w;
						return mapIndex + ((hKeyIndex <= 2 ? hKeyIndex : 2) + 1) * 1000;
					}
					case 2:
					{
						// Fast mode splits the key into three rows. The middle row adds 4000; the
						// top row adds 5000 or 6000 and the bottom row 7000 or 8000, chosen by
						// left or right half of rc_fast_w.
						int vKeyIndex = (y - sip.mKeys[keyCode].y) / sip.mKeys[keyCode].rc_common_h;
						if(vKeyIndex > 2)
							vKeyIndex = 2;
						if(1 == vKeyIndex)
							return mapIndex + 4000;
						int hKeyIndex = (x - sip.mKeys[keyCode].x) / sip.mKeys[keyCode].rc_fast_w;
						if(hKeyIndex > 1)
							hKeyIndex = 1;
						if(vKeyIndex == 0)
							return mapIndex + 5000 + hKeyIndex * 1000;
						else
							return mapIndex + 7000 + hKeyIndex * 1000;
					}
					}
				return mapIndex;
		}
	}

}
