/*
 * Builds and caches the input method engines (IHTCIM) and soft keyboard views (IHTCSIP) that the
 * service uses, all held in static arrays of HTCIMMData and indexed by numeric id. loadEssential
 * allocates the 11-slot engine table and makes slot 0 current. loadAllIME then fills further
 * engine slots, allocates the portrait and landscape view tables with most slots empty, and writes
 * the tables that map each view id to a preferred engine id. getSIPBySIPId fills empty view slots
 * on demand through the getSIPPort and getSIPLand factories, choosing the table by orientation.
 * loadEssential has to run before loadAllIME, initPreferredIM and getSpecificIM, because those
 * methods index into the engine table it allocates.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.TalvatixIME.TalvatixIME;
import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.TPIME.TouchPalIME;
import com.htc.sense.ime.ezsip.FakePortQwertySIPView;
import com.htc.sense.ime.ezsip.LandQwertySIPView;
import com.htc.sense.ime.ezsip.Port12KeySIPView;
import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.QwertyHWKBView;
import com.htc.sense.ime.ezsip.cpsip.CJLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.CJP12SIP;
import com.htc.sense.ime.ezsip.cpsip.CJPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.CPLandQweSymSIPView;
import com.htc.sense.ime.ezsip.cpsip.CPPort1220KSymSIPView;
import com.htc.sense.ime.ezsip.cpsip.CPPortQweSymSIPView;
import com.htc.sense.ime.ezsip.cpsip.PYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.PYP12SIP;
import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokeLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokePQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYP12SIP;
import com.htc.sense.ime.ezsip.cpsip.ZYPQwertySIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteDialPSIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteHighLSIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteHighPSIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteLSIP;
import com.htc.sense.ime.ezsip.handwriting.HandwritePSIP;
import com.htc.sense.ime.ezsip.talvatix.LandTalvatixKeyboardView;
import com.htc.sense.ime.ezsip.talvatix.LandTalvatixSymbolView;
import com.htc.sense.ime.ezsip.talvatix.PortTalvatixKeyboardView;
import com.htc.sense.ime.ezsip.talvatix.PortTalvatixSymbolView;
import com.htc.sense.ime.ezsip.phonesip.PortPhoneSIPView;
import com.htc.sense.ime.ezsip.pinsip.LandPINSIPView;
import com.htc.sense.ime.ezsip.pinsip.PortPINSIPView;
import com.htc.sense.ime.ezsip.symsip.EmojiLandSIPView;
import com.htc.sense.ime.ezsip.symsip.EmojiPortSIPView;
import com.htc.sense.ime.ezsip.symsip.LandQweSymSIPView;
import com.htc.sense.ime.ezsip.symsip.MMRLandSymSIPView;
import com.htc.sense.ime.ezsip.symsip.MMRPortSymSIPView;
import com.htc.sense.ime.ezsip.symsip.Port12KSymSIPView;
import com.htc.sense.ime.ezsip.symsip.PortQweSymSIPView;
import com.htc.sense.ime.ezsip.symsip.VoiceLandSIPView;
import com.htc.sense.ime.ezsip.symsip.VoicePortSIPView;
import com.htc.sense.ime.latinim.TP.LatinTPIME;
import com.htc.sense.ime.latinim.TP.LatinTPIMEAC;

/**
 * Holds no view or engine itself: every result is written to, or read from, static fields of
 * HTCIMMData, so two finders built on different services share one set of tables.
 */
public class CodeIMEFinder
{
    private final static String TAG = "CodeIMEFinder";
    /**
     * Passed to every init call and used as the Context for new views and for package lookups.
     */
    private HTCIMEService mHTCIMM = null;
    /**
     * These flags are fixed when the object is built. In a Lite build all five are false, so
     * loadAllIME builds only engine slot 2 and view slot 2, and initPreferredIM fills the other
     * slots one id at a time.
     */
    private boolean loadSYM = !HTCIMMData.sFeature_Lite;
    private boolean loadLatin = !HTCIMMData.sFeature_Lite;
	private boolean loadLatin_AC = !HTCIMMData.sFeature_Lite;
	private boolean loadIndic = !HTCIMMData.sFeature_Lite;
	private boolean loadViet = !HTCIMMData.sFeature_Lite;

    public CodeIMEFinder(HTCIMEService mHTCIMM)
    {
        this.mHTCIMM = mHTCIMM;
    }

    /**
     * Replaces the whole engine table, so any engines built earlier are dropped. If native loading
     * failed, both mIM and mCurrIM are left exactly as they were.
     */
    public void loadEssential()
    {
        if (HTCIMMData.mIsLoadingNativeFail)
        {
            Log.w(TAG, "Loading native fail, do nothing in loadEssential()");
        }
        else
        {
            // Slots 0 to 10 cover every engine id used in this class, so an id above 10 throws
            // ArrayIndexOutOfBoundsException wherever mIM is indexed.
            HTCIMMData.mIM = new IHTCIM[11];

            // Load the default input method.
            HTCIMMData.mIM[0] = new LatinTPIME();
            HTCIMMData.mIM[0].init(mHTCIMM);

            HTCIMMData.mCurrIM = HTCIMMData.mIM[0];
        }
    }

    /**
     * Acts only in Lite builds, where loadAllIME skipped most engines. It builds, initializes and
     * stores a fresh engine for ids 0, 2, 7, 9 and 10, and replaces whatever that slot held
     * before. Other ids do nothing. In a non-Lite build the call has no effect.
     */
    public void initPreferredIM(int IMId) {
        if (HTCIMMData.mIsLoadingNativeFail) {
            Log.w(TAG, "Loading native fail, do nothing in initPreferredIM()");
        } else {
            if (HTCIMMData.sFeature_Lite) {
                switch (IMId) {
                    case 0:
                        HTCIMMData.mIM[IMId] = new LatinTPIME();
                        HTCIMMData.mIM[IMId].init(mHTCIMM);
                        break;

                    case 2:
                        HTCIMMData.mIM[IMId] = new PPInputMethod();
                        HTCIMMData.mIM[IMId].init(mHTCIMM);
                        break;

                    case 7:
                        HTCIMMData.mIM[IMId] = new LatinTPIMEAC();
                        HTCIMMData.mIM[IMId].init(mHTCIMM);
                        break;

                    case 9:
                        HTCIMMData.mIM[IMId] = new TouchPalIME();
                        HTCIMMData.mIM[IMId].init(mHTCIMM);
                        break;

                    case 10:
                        HTCIMMData.mIM[IMId] = new TalvatixIME();
                        HTCIMMData.mIM[IMId].init(mHTCIMM);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds all selected engines first and initializes them afterwards in the same order. Each
     * init is guarded by the same condition as its construction, so init never reaches an empty
     * slot. Slot 2 is built whenever native loading succeeded, whatever the flags say. Slot 0 is
     * not rebuilt here, so the engine from loadEssential is reused.
     */
    public void loadAllIME()
    {
        HTCIMEService context=mHTCIMM;

        String tchiPackage = "com.htc.sense.ime.langpack.tchi";
        String mindicPackage = "com.htc.sense.ime.langpack.mindic";
        String mviePackage = "com.htc.sense.ime.langpack.mvie";

        // These package lookups run even when native loading failed, although their results are
        // then used only in the skipped branch.
        boolean isTchiAC = APKResTool.isPackageExist(tchiPackage,context);
        boolean isMindicAC = APKResTool.isPackageExist(mindicPackage,context);
        boolean isMvieAC = APKResTool.isPackageExist(mviePackage,context);

        if (HTCIMMData.mIsLoadingNativeFail)
        {
            // Do nothing.
        }
        else
        {
			HTCIMMData.mIM[2] = new PPInputMethod();
            if (loadLatin_AC)
            {
                HTCIMMData.mIM[7] = new LatinTPIMEAC();
            }

            // Slot 9 needs both the loadLatin flag and the installed tchi pack. For example, a
            // non-Lite build without that pack leaves slot 9 null until getSpecificIM(9) builds
            // it.
            if (loadLatin && isTchiAC)
            {
                HTCIMMData.mIM[9] = new TouchPalIME();
            }
			
			// Slot 10 is shared by the two language packs, so either one is enough to build
			// TalvatixIME.
			if ((loadIndic && isMindicAC) || (loadViet && isMvieAC))
            {
                HTCIMMData.mIM[10] = new TalvatixIME();
            }

            HTCIMMData.mIM[2].init(mHTCIMM);

            if (loadLatin_AC)
            {
                HTCIMMData.mIM[7].init(mHTCIMM);
            }

            if (loadLatin && isTchiAC)
            {
                HTCIMMData.mIM[9].init(mHTCIMM);
            }	

			if ((loadIndic && isMindicAC) || (loadViet && isMvieAC))
            {
                HTCIMMData.mIM[10].init(mHTCIMM);
            }	
        }


        // A new portrait table discards any previously cached views without calling finishInput on
        // them. Only slot 2, and slot 3 when loadSYM is set, are built up front. The explicit
        // nulls below repeat the array's default, and those slots are filled later by
        // getSIPBySIPId.
        HTCIMMData.mPortSIP = new IHTCSIP[28];
        HTCIMMData.mPortSIP[1] =null;

        HTCIMMData.mPortSIP[2] =
            getSIPPort(mHTCIMM,2);

        if (loadSYM)
        {
            HTCIMMData.mPortSIP[3] =
                getSIPPort(mHTCIMM,3);
        }

        HTCIMMData.mPortSIP[4] = null;
        HTCIMMData.mPortSIP[27] =null;
        HTCIMMData.mPortSIP [7]= null;
        HTCIMMData.mPortSIP [17]= null;
        HTCIMMData.mPortSIP [8]= null;
        HTCIMMData.mPortSIP [9]= null;
        HTCIMMData.mPortSIP [10]= null;
        HTCIMMData.mPortSIP [11]= null;
        HTCIMMData.mPortSIP [12]= null;
        HTCIMMData.mPortSIP [13]= null;
        HTCIMMData.mPortSIP [15]= null;
        HTCIMMData.mPortSIP [18]= null;
        HTCIMMData.mPortSIP [19]= null;
		HTCIMMData.mPortSIP [20]= null;
        HTCIMMData.mPortSIP [23] = null;
        HTCIMMData.mPortSIP [24]= null;
        HTCIMMData.mPortSIP [5]= null;
        HTCIMMData.mPortSIP [6]= null;

        HTCIMMData.mPortSIP [25]= null;
        HTCIMMData.mPortSIP [26]= null;

        // On native failure the view built at slot 2 is swapped for FakePortQwertySIPView before
        // any init, so only the substitute is initialized.
        if(HTCIMMData.mIsLoadingNativeFail)
        {
            HTCIMMData.mPortSIP[2] =
                new FakePortQwertySIPView(mHTCIMM);
        }
        // Slot 2 is never null here, because getSIPPort always returns a view.
        HTCIMMData.mPortSIP[2].init(mHTCIMM);

        if (loadSYM)
        {
            // Without loadSYM, slot 3 stays null and is created on first lookup instead.
            HTCIMMData.mPortSIP[3] .init(mHTCIMM);
        }

        // Indexed by portrait view id, and each value is an engine index into mIM. Slots that are
        // never set keep 0, the Latin slot, which covers slots 1, 14, 16, 22 and 27. For example,
        // slot 8 (CJP12SIP) maps to engine 9, the handwriting slots 7, 17 and 21 map to 2, and the
        // Talvatix views 25 and 26 map to 10.
        HTCIMMData.mPortSIPPreferredIME = new int[HTCIMMData.mPortSIP.length];
        HTCIMMData.mPortSIPPreferredIME[2] = 0;
        HTCIMMData.mPortSIPPreferredIME[3] = 0;
        HTCIMMData.mPortSIPPreferredIME[4] = 0;
        HTCIMMData.mPortSIPPreferredIME[7] = 2;
        HTCIMMData.mPortSIPPreferredIME[17] = 2;
        HTCIMMData.mPortSIPPreferredIME[8] = 9;
        HTCIMMData.mPortSIPPreferredIME[9] = 9;
        HTCIMMData.mPortSIPPreferredIME[10] = 9;
        HTCIMMData.mPortSIPPreferredIME[11] = 9;
        HTCIMMData.mPortSIPPreferredIME[12] = 9;
        HTCIMMData.mPortSIPPreferredIME[13] = 9;
        HTCIMMData.mPortSIPPreferredIME[15] = 9;
        HTCIMMData.mPortSIPPreferredIME[18] = 9;
        HTCIMMData.mPortSIPPreferredIME[19] = 9;
		HTCIMMData.mPortSIPPreferredIME[20] = 9;
        HTCIMMData.mPortSIPPreferredIME[21] = 2;
        HTCIMMData.mPortSIPPreferredIME[23] = 0;
        HTCIMMData.mPortSIPPreferredIME[24] = 0;
        HTCIMMData.mPortSIPPreferredIME[25] = 10;
        HTCIMMData.mPortSIPPreferredIME[26] = 10;
        HTCIMMData.mPortSIPPreferredIME[5] = 0;
        HTCIMMData.mPortSIPPreferredIME[6] = 0;

        // Every landscape slot starts empty, so each landscape view is created on its first
        // lookup.
        HTCIMMData.mLandSIP = new IHTCSIP[17];

        HTCIMMData.mLandSIP[0]  = null;
        HTCIMMData.mLandSIP[1]  = null;
        HTCIMMData.mLandSIP[2]  = null;
        HTCIMMData.mLandSIP[3]  = null;
        HTCIMMData.mLandSIP[9]= null;
        HTCIMMData.mLandSIP[4] = null;
        HTCIMMData.mLandSIP[5] = null;
        HTCIMMData.mLandSIP[6] = null;
        HTCIMMData.mLandSIP[7] = null;
        HTCIMMData.mLandSIP[8] = null;
        HTCIMMData.mLandSIP[10] = null;
        HTCIMMData.mLandSIP[11] = null;
        HTCIMMData.mLandSIP[12] = null;

        HTCIMMData.mLandSIP[13] = null;
        HTCIMMData.mLandSIP[14] = null;
        HTCIMMData.mLandSIP[15] = null;
		HTCIMMData.mLandSIP[16]  = null;

        // Built the same way as the portrait mapping. Landscape slots 3 and 9 (handwriting) map to
        // engine 2, slots 4 to 8 (the ZY, CJ, PY, Stroke and CP symbol views) map to 9, and slots
        // 13 and 14 (Talvatix) map to 10.
        HTCIMMData.mLandSIPPreferredIME = new int[HTCIMMData.mLandSIP.length];

        HTCIMMData.mLandSIPPreferredIME[0] = 0;
        HTCIMMData.mLandSIPPreferredIME[1] = 0;
        HTCIMMData.mLandSIPPreferredIME[2] = 0;
        HTCIMMData.mLandSIPPreferredIME[3] = 2;
        HTCIMMData.mLandSIPPreferredIME[9] = 2;
        HTCIMMData.mLandSIPPreferredIME[4] = 9;
        HTCIMMData.mLandSIPPreferredIME[5] = 9;
        HTCIMMData.mLandSIPPreferredIME[6] = 9;
        HTCIMMData.mLandSIPPreferredIME[7] = 9;
        HTCIMMData.mLandSIPPreferredIME[8] = 9;
        HTCIMMData.mLandSIPPreferredIME[10] = 0;
        HTCIMMData.mLandSIPPreferredIME[11] = 0;
        HTCIMMData.mLandSIPPreferredIME[12] = 0;

        HTCIMMData.mLandSIPPreferredIME[13] = 10;
        HTCIMMData.mLandSIPPreferredIME[14] = 10;
        HTCIMMData.mLandSIPPreferredIME[15] = 0;
		HTCIMMData.mLandSIPPreferredIME[16] = 0;

        // If native loading failed, mCurrIM is left as it was.
        if (!HTCIMMData.mIsLoadingNativeFail)
        {
            HTCIMMData.mCurrIM = HTCIMMData.mIM[0];
        }

        // The current view always starts as portrait slot 2, either the real qwerty view or its
        // fake substitute.
        HTCIMMData.mCurrSIP = HTCIMMData.mPortSIP[2];

        // Only slot 0 of the two hardware keyboard slots is built, and it becomes current.
        HTCIMMData.mHWKB = new QwertyHWKBView[2];
        HTCIMMData.mHWKB[0] = new QwertyHWKBView(mHTCIMM);
        HTCIMMData.mHWKB[1] = null;
        HTCIMMData.mCurrHWKB = HTCIMMData.mHWKB[0];
    }

    /**
     * Returns the cached engine when the slot is filled. Otherwise it builds one for ids 2, 7, 9
     * or 10, initializes it and caches it before returning. Id 0 has no case here, so an empty
     * slot 0 logs a warning and returns null. An id outside 0 to 10 throws on the first array
     * read, before the switch is reached. The debug log is written only when the slot was empty.
     */
    public IHTCIM getSpecificIM(int IMId)
	{
		IHTCIM specificIM = HTCIMMData.mIM[IMId];

		if (specificIM == null)
		{
			switch (IMId)
			{
                case 7:
                    specificIM = new LatinTPIMEAC();
                    break;
                case 2:
                    specificIM = new PPInputMethod();
                    break;
                case 9:
                    specificIM = new TouchPalIME();
                    break;
                case 10:
                    specificIM = new TalvatixIME();
                    break;
                default:
                    Log.w(TAG, "[getSpecificIM] Invalid index=" + IMId);
                    break;
			}

			if (specificIM != null)
			{
				specificIM.init(mHTCIMM);
				HTCIMMData.mIM[IMId] = specificIM;
			}

			if (IMELog.isLoggable(3))
			{
				IMELog.i(false, TAG, "[getSpecificIM] index=" + IMId + ", im=" + specificIM);
			}
		}

		return specificIM;
	}

    /**
     * Returns null whenever the hardware keyboard is in use. A pending force-update or null-token
     * flag sends the call to the full lookup; only the force flag is cleared here, and
     * getSIPBySIPId handles the other. Otherwise, when the field's inputType is 0 and a current
     * view exists, that view is reused and sipId is ignored.
     */
    public IHTCSIP getSIPBySIPIdFlagCheck(int sipId)
    {
        if (HTCIMMData.mbUseHWkeyboard)
        {
            return null;
        }

        if (HTCIMMData.mForceUpdateSIP || HTCIMMData.mKBViewNullTokenException)
        {
            HTCIMMData.mForceUpdateSIP = false;
        }
        else if(HTCIMMData.mInputFieldAttribute!=null && HTCIMMData.mInputFieldAttribute.inputType == 0 && HTCIMMData.mCurrSIP != null)
        {
            return HTCIMMData.mCurrSIP;
        }

        return getSIPBySIPId(sipId);
    }

    /**
     * Unlike the flag check, ids 3 and 10 still get a view while the hardware keyboard is in use.
     * After a null-token exception, every cached view in both tables is finished and cleared, so
     * each later lookup rebuilds its view. Any orientation other than landscape uses the portrait
     * table.
     */
    public IHTCSIP getSIPBySIPId(int sipId)
    {
        if (HTCIMMData.mbUseHWkeyboard && 3 != sipId && 10 != sipId)
        {
            return null;
        }

        if (HTCIMMData.mKBViewNullTokenException)
        {
            for (int i = 0; i < HTCIMMData.mLandSIP.length; i++)
            {
                if (HTCIMMData.mLandSIP[i] != null)
                {
                    HTCIMMData.mLandSIP[i].finishInput();
                }

                HTCIMMData.mLandSIP[i] = null;
            }

            for (int i = 0; i < HTCIMMData.mPortSIP.length; i++)
            {
                if (HTCIMMData.mPortSIP[i] != null)
                {
                    HTCIMMData.mPortSIP[i].finishInput();
                }

                HTCIMMData.mPortSIP[i] = null;
            }

            HTCIMMData.mKBViewNullTokenException = false;
        }

        IHTCSIP sip = null;
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // An id outside 0 to 16 falls back to mCurrSIP, which may be null.
            if (sipId < HTCIMMData.mLandSIP.length && sipId >= 0)
            {
                if (HTCIMMData.mLandSIP[sipId] != null)
                {
                    // A cached fake view is initialized again on every lookup, while any other
                    // cached view is returned without init.
                    if (HTCIMMData.mLandSIP[sipId] instanceof FakePortQwertySIPView)
                    {
                        HTCIMMData.mLandSIP[sipId].init(mHTCIMM);
                    }

                    sip = HTCIMMData.mLandSIP[sipId];
                }
                else
                {
                    // getSIPLand never returns null, so this init cannot fail on a missing view.
                    // An in-range id without its own case, such as 10, gets a
                    // FakePortQwertySIPView.
                    HTCIMMData.mLandSIP[sipId] = getSIPLand(mHTCIMM,sipId);
                    HTCIMMData.mLandSIP[sipId].init(mHTCIMM);
                    sip = HTCIMMData.mLandSIP[sipId];
                }
            }
            else
            {
                Log.w(TAG, "out of bound, landscape" + ", length: " + HTCIMMData.mLandSIP.length + " ,sipId: " + sipId);
                sip = HTCIMMData.mCurrSIP;
            }
        }
        else
        {
            // From here on the converted id is used for the release step, the bounds check, the
            // lookup and the log.
            int tmpSipId = SIPUtils.tempConvertNo12KeySIP(sipId);
            // Release the cached SIPs that the converted id replaces.
            if ((tmpSipId == 1))
            {
                if (HTCIMMData.mPortSIP[2] != null)
                {
                    HTCIMMData.mPortSIP[2].finishInput();
                }

                if (HTCIMMData.mPortSIP[3] != null)
                {
                    HTCIMMData.mPortSIP[3].finishInput();
                }

                HTCIMMData.mPortSIP[2] = null;
                HTCIMMData.mPortSIP[3] = null;
            }
            else if ((tmpSipId == 2))
            {
                if (HTCIMMData.mPortSIP[1] != null)
                {
                    HTCIMMData.mPortSIP[1].finishInput();
                }

                if (HTCIMMData.mPortSIP[27] != null)
                {
                    HTCIMMData.mPortSIP[27].finishInput();
                }

                HTCIMMData.mPortSIP[1] = null;
                HTCIMMData.mPortSIP[27] = null;
            }

            // Valid portrait ids run from 0 to 27, and anything else falls back to mCurrSIP.
            if (tmpSipId < HTCIMMData.mPortSIP.length && tmpSipId >= 0)
            {
                if (HTCIMMData.mPortSIP[tmpSipId] != null)
                {
                    if (HTCIMMData.mPortSIP[tmpSipId] instanceof FakePortQwertySIPView)
                    {
                        HTCIMMData.mPortSIP[tmpSipId].init(mHTCIMM);
                    }

                    sip = HTCIMMData.mPortSIP[tmpSipId];
                }
                else
                {
                    // Portrait ids 0, 14, 16 and 22 are in range but have no case in getSIPPort,
                    // so they are filled with a FakePortQwertySIPView.
                    HTCIMMData.mPortSIP[tmpSipId] = getSIPPort(mHTCIMM, tmpSipId);
                    HTCIMMData.mPortSIP[tmpSipId].init(mHTCIMM);
                    sip = HTCIMMData.mPortSIP[tmpSipId];
                }
            }
            else
            {
                Log.w(TAG, "out of bound, portrait" + ", length: " + HTCIMMData.mPortSIP.length + " ,sipId: " + tmpSipId);
                sip = HTCIMMData.mCurrSIP;
            }
        }

        return sip;
    }

    /**
     * Copies exactly 31 entries from each ConfigData table into freshly allocated arrays, so both
     * source tables need at least 31 entries. The three position rectangles are reset to empty.
     */
    public void loadIMMConfig()
    {
        ConfigData config = new ConfigData();
        config.initSettings(mHTCIMM);

        // Each index is a type number, and each value is the view id chosen for that type in
        // portrait.
        HTCIMMData.mPortSIPByType = new int[31];
        for (int i = 0; i < 31; i++)
        {
            HTCIMMData.mPortSIPByType[i] = config.mPSIPByType[i];
        }

        HTCIMMData.mLandSIPByType = new int[31];
        for (int i = 0; i < 31; i++)
        {
            HTCIMMData.mLandSIPByType[i] = config.mLSIPByType[i];
        }

        // Starting as zero-size rectangles means later readers never see null.
        HTCIMMData.mComposingPos = new Rect(0,0,0,0);
        HTCIMMData.mExtractCursorPos = new Rect(0,0,0,0);
        HTCIMMData.mExtractComposingPos = new Rect(0,0,0,0);
    }

    /**
     * Returns a new, uninitialized view on every call, and the caller must call init before use.
     * Ids 18 and 19 share CPPort1220KSymSIPView. Any id without a case, including 0, 14, 16, 22,
     * negatives and ids above 27, gets FakePortQwertySIPView, so the result is never null.
     */
    public static IHTCSIP getSIPPort(Context context, int type)
    {
        IHTCSIP sip = null;

        switch (type)
        {
            case 1:
                sip = new Port12KeySIPView (context);
                break;

            case 2:
                sip = new PortQwertySIPView (context);
                break;

            case 3:
                sip = new PortQweSymSIPView (context);
                break;

            case 4:
                sip = new PortPhoneSIPView (context);
                break;

            case 5:
                sip = new EmojiPortSIPView(context);
                break;

            case 6:
                sip = new MMRPortSymSIPView(context);
                break;

            case 7:
                sip = new HandwritePSIP (context);
                break;

            case 8:
                sip = new CJP12SIP (context);
                break;

            case 9:
                sip = new CJPQwertySIP(context);
                break;

            case 10:
                sip = new ZYP12SIP(context);
                break;

            case 11:
                sip = new ZYPQwertySIP(context);
                break;

            case 12:
                sip = new PYP12SIP(context);
                break;

            case 13:
                sip = new PYPQwertySIP(context);
                break;

            case 15:
                sip = new StrokePQwertySIP(context);
                break;

            case 17:
                sip = new HandwriteHighPSIP(context);
                break;

            case 18:
            case 19:
                sip = new CPPort1220KSymSIPView(context);
                break;

            case 20:
                sip = new CPPortQweSymSIPView(context);
                break;

            case 21:
                sip = new HandwriteDialPSIP(context);
                break;

            case 23:
                sip = new PortPINSIPView (context);
                break;

            case 24:
                sip = new VoicePortSIPView(context);
                break;

            case 25:
                sip = new PortTalvatixKeyboardView(context);
                break;

            case 26:
                sip = new PortTalvatixSymbolView(context);
                break;

            case 27:
                sip = new Port12KSymSIPView(context);
                break;

            default:
                sip = new FakePortQwertySIPView(context);
                break;
        }

        return sip;
    }

    /**
     * Returns a new, uninitialized view on every call. Ids 1 and 2 share LandQweSymSIPView. Id 10,
     * and any id without a case, falls back to FakePortQwertySIPView, the same placeholder the
     * portrait factory uses, so the result is never null.
     */
    public static IHTCSIP getSIPLand(Context context, int type)
    {
        IHTCSIP sip = null;

        switch (type)
        {
            case 0:
                sip = new LandQwertySIPView (context);
                break;

            case 1:
            case 2:
                sip = new LandQweSymSIPView (context);
                break;

            case 3:
                sip = new HandwriteLSIP (context);
                break;

            case 4:
                sip = new ZYLQwertySIP(context);
                break;

            case 5:
                sip = new CJLQwertySIP(context);
                break;

            case 6:
                sip = new PYLQwertySIP(context);
                break;

            case 7:
                sip = new StrokeLQwertySIP(context);
                break;

            case 8:
                sip = new CPLandQweSymSIPView(context);
                break;

            case 9:
                sip = new HandwriteHighLSIP (context);
                break;

            case 11:
                sip = new LandPINSIPView (context);
                break;

            case 12:
                sip = new VoiceLandSIPView(context);
                break;

            case 13:
                sip = new LandTalvatixKeyboardView(context);
                break;

            case 14:
                sip = new LandTalvatixSymbolView(context);
                break;

            case 15:
                sip = new EmojiLandSIPView(context);
                break;

            case 16:
                sip = new MMRLandSymSIPView(context);
                break;

            default:
                sip = new FakePortQwertySIPView(context);
                break;
        }

        return sip;
    }
}
