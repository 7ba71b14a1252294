/*
 * Static logging helper whose level methods (v, d, i, w, e) each write to the Android log only
 * while DEBUG_FLAG is set, and then pass the same message to outLogToFile. initLogFile must run
 * first: it creates a file named after the current time and opens the shared logFos stream on it,
 * which closeLog later closes. Every member is static, so all callers share one stream.
 */
package cn.dortemex.merchant.garvetix.mpos;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    public static String Tag = "QDB";

    public static final boolean DEBUG_FLAG = true;

    /**
     * Fixed log directory; initLogFile creates it, along with any missing parent directories, when
     * it does not exist.
     */
    private static final String LOG_PATH = "/mnt/sdcard/mylog/mpos";

    /**
     * Opened by initLogFile and closed by closeLog. It stays null if initLogFile never ran or
     * failed before opening the stream.
     */
    private static FileOutputStream logFos;

    /**
     * The "hh" field is the 12-hour clock and the pattern has no AM/PM marker, so starts at
     * 09:05:07 and 21:05:07 on the same day both give MM_dd_09_05_07, and the second run appends
     * to the first run's file.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "MM_dd_hh_mm_ss");

    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        if (DEBUG_FLAG) {
            // Concatenating with "" turns a null message into the text "null" before it reaches
            // Log; every level method does the same.
            Log.v(tag, "" + msg);
            outLogToFile(msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG_FLAG) {
            Log.v(tag, "" + msg, tr);
            outLogToFile(msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_FLAG) {
            Log.d(tag, "" + msg);
            outLogToFile(msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG_FLAG) {
            Log.d(tag, "" + msg, tr);
            outLogToFile(msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_FLAG) {
            Log.i(tag, "" + msg);
            outLogToFile(msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG_FLAG) {
            Log.i(tag, "" + msg, tr);
            outLogToFile(msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_FLAG) {
            Log.w(tag, "" + msg);
            outLogToFile(msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG_FLAG) {
            Log.w(tag, "" + msg, tr);
            outLogToFile(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_FLAG) {
            Log.e(tag, "" + msg);
            outLogToFile(msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG_FLAG) {
            Log.e(tag, "" + msg, tr);
            outLogToFile(msg);
        }
    }

    /**
     * Does nothing when no stream was ever opened. An IOException from close is printed, not
     * thrown.
     */
    public static void closeLog() {
        if (logFos != null) {
            try {
                logFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any file error is printed and swallowed, so callers get no signal and logFos keeps whatever
     * value it had before.
     */
    public static void initLogFile() {
        try {
            String timeTag = sdf.format(new Date());
            File file = new File(LOG_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(LOG_PATH + "/javalog_" + timeTag + ".txt");
            if (!file1.exists()) {
                file1.createNewFile();
            }
            // Append mode means a file with the same time stamp is extended rather than
            // overwritten.
            logFos = new FileOutputStream(file1, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void outLogToFile(String content) {
    }

    /**
     * Returns the fully qualified name, such as cn.dortemex.merchant.garvetix.mpos.LogUtil, not the
     * simple name.
     */
    public static String getTag(Class<?> className) {
        String tag = className.getName();
        return tag;
    }
}
