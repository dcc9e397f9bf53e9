/*
 * Static logging facade over android.util.Log that filters by level and can encrypt message text.
 * A static initializer picks the threshold level and the encryption switch from the build
 * configuration and two system properties. Callers test isLoggable before logging. Each of the v,
 * d, i, w and e families either writes the text as given or prefixes it and passes it through
 * ParsingUtil.encrypt. getCallStack builds a caller trace for debug output.
 */
package com.htc.sense.ime.util;

import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;

public final class IMELog
{
    /**
     * Higher values mean more important messages: a call at a given level is logged when that
     * level is at least the current threshold.
     */
    public static final int DUMP_ALL = 1;
    public static final int INNER_DEBUG = 2;
    public static final int DEBUG_FLAG = 3;
    public static final int RELEASE_ROM = 4;
    public static final int DONOT_SHOW_ANY_LOG = 5;

    private static int sLevel;

    static
    {
        // Debug builds default to DEBUG_FLAG and all others to RELEASE_ROM. The property below
        // overrides this only for values 1 through 5, so the default -1, or an out-of-range value
        // such as 0 or 9, is ignored.
        sLevel = HTCIMMData.Config.IS_HTC_DEBUG ? DEBUG_FLAG : RELEASE_ROM;

        int logLevel = NonAndroidSDK.AILSystemProperties.getInt("persist.ime.logginglevel", -1);
        if (logLevel > 0 && logLevel <= DONOT_SHOW_ANY_LOG)
        {
            sLevel = logLevel;
            Log.w("IMELog", "Log level is set as " + sLevel);
        }

        int isEncryptLog = NonAndroidSDK.AILSystemProperties.getInt("htc.ime.encryptlog", -1);
        if (isEncryptLog != -1)
        {
            Log.w("IMELog", "encryptlog=" + isEncryptLog);
        }

        // A positive property forces encryption on and zero forces it off. With the property
        // unset, text is encrypted unless the build is both a test-key ROM and a debug build.
        if (isEncryptLog > 0)
        {
            IS_ENCRYPT_LOG = true;
        }
        else if (isEncryptLog == 0)
        {
            IS_ENCRYPT_LOG = false;
        }
        else
        {
            IS_ENCRYPT_LOG = (!HTCIMMData.Config.IS_TESTKEY_ROM || !HTCIMMData.Config.IS_HTC_DEBUG);
        }
    }

    private IMELog()
    {
    }

    public static String ENCRYPTED_LOG_PREFIX = "[HTC_IME_Log]";
    /**
     * The static initializer above assigns this field before its declaration is reached. The
     * declaration has no initializer, so the assigned value is kept.
     */
    private static boolean IS_ENCRYPT_LOG;

    public static void setLogLevel(int logLevel)
    {
        // Replaces the threshold for the whole process, including any value the property chose.
        sLevel = logLevel;
    }

    public static boolean isLoggable(int level)
    {
        // Example: with a threshold of DEBUG_FLAG (3), INNER_DEBUG (2) is not loggable, while
        // DEBUG_FLAG and RELEASE_ROM are. With a threshold of DONOT_SHOW_ANY_LOG (5), only calls
        // at that level pass.
        return ((level >= sLevel) ? true : false);
    }

    private static String getEncryptedLog(String message)
    {
        return ENCRYPTED_LOG_PREFIX + ParsingUtil.encrypt(2, message);
    }

    /**
     * Utility method for debugging: returns secondMsg followed by the stack frames that come after
     * the first frame named fromMethodName, at most callerCount of them (all if callerCount <= 0).
     */
    public static String getCallStack(String fromMethodName, String secondMsg, int callerCount)
    {
        String result = null;
        boolean found = false;
        // Starts at 1 so the check below stops after exactly callerCount frames have been
        // appended.
        int count = 1;

        try
        {
            StackTraceElement[] ee = Thread.currentThread().getStackTrace();

            StringBuilder sb = new StringBuilder(secondMsg + '\n');
            // Example: the frames getStackTrace, getCallStack, a, b, c, with fromMethodName
            // getCallStack and callerCount 2, give secondMsg followed by a and b. If no frame
            // matches, only secondMsg and a newline are returned.
            for (StackTraceElement func : ee)
            {
                if (found)
                {
                    if ((callerCount > 0) && (count > callerCount))
                    {
                        break;
                    }

                    sb.append("\t").append(func).append('\n');
                    count++;
                }
                else
                {
                    if (func.getMethodName().equals(fromMethodName))
                    {
                        // frames after this one are the callers to list
                        found = true;
                    }
                }
            }

            result = sb.toString();
        }
        catch (Exception e)
        {
            Log.w("IMELog", "In getCallStack():", e);
            result = "Can not find source, " + ( (secondMsg == null) ? "" : secondMsg );
        }

        return result;
    }

    public static int v(String tag, String msg)
    {
        // With encryption on, the two-argument forms always encrypt, because they pass true to the
        // three-argument form. The same holds for d, i, w and e.
        return IS_ENCRYPT_LOG ? v(true, tag, msg) : (Log.v(tag, msg));
    }

    public static int v(boolean isEncrypted, String tag, String msg)
    {
        // Encrypts only when both the global switch and the caller's flag are set, so callers can
        // log some text unencrypted even with the switch on.
        return (Log.v(tag, IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(msg) : msg));
    }

    public static int v(boolean isEncrypted, String tag, String msg, String encryptedMsg, Throwable t)
    {
        // msg is always written as given, and only encryptedMsg may be encrypted; Log appends the
        // throwable's stack trace. The d, i, w and e forms below follow the same rules.
        String realMsg = IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(encryptedMsg) : encryptedMsg;
        return (Log.v(tag, msg + realMsg, t));
    }

    public static int d(String tag, String msg)
    {
        return IS_ENCRYPT_LOG ? d(true, tag, msg) : (Log.d(tag, msg));
    }

    public static int d(boolean isEncrypted, String tag, String msg)
    {
        return (Log.d(tag, IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(msg) : msg));
    }

    public static int d(boolean isEncrypted, String tag, String msg, String encryptedMsg, Throwable t)
    {
        String realMsg = IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(encryptedMsg) : encryptedMsg;
        return (Log.d(tag, msg + realMsg, t));
    }

    public static int i(String tag, String msg)
    {
        return IS_ENCRYPT_LOG ? i(true, tag, msg) : (Log.i(tag, msg));
    }

    public static int i(boolean isEncrypted, String tag, String msg)
    {
        return (Log.i(tag, IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(msg) : msg));
    }

    public static int i(boolean isEncrypted, String tag, String msg, String encryptedMsg, Throwable t)
    {
        String realMsg = IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(encryptedMsg) : encryptedMsg;
        return (Log.i(tag, msg + realMsg, t));
    }

    public static int w(String tag, String msg)
    {
        return IS_ENCRYPT_LOG ? w(true, tag, msg) : (Log.w(tag, msg));
    }

    public static int w(boolean isEncrypted, String tag, String msg)
    {
        return(Log.w(tag, IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(msg) : msg));
    }

    public static int w(boolean isEncrypted, String tag, String msg, String encryptedMsg, Throwable t)
    {
        String realMsg = IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(encryptedMsg) : encryptedMsg;
        return (Log.w(tag, msg + realMsg, t));
    }

    public static int e(String tag, String msg)
    {
        return IS_ENCRYPT_LOG ? e(true, tag, msg) : (Log.e(tag, msg));
    }

    public static int e(boolean isEncrypted, String tag, String msg)
    {
        return (Log.e(tag, IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(msg) : msg));
    }

    public static int e(boolean isEncrypted, String tag, String msg, String encryptedMsg, Throwable t)
    {
        String realMsg = IS_ENCRYPT_LOG && isEncrypted ? getEncryptedLog(encryptedMsg) : encryptedMsg;
        return (Log.e(tag, msg + realMsg, t));
    }
}
