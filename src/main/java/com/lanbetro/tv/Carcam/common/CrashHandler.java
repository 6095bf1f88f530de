/*
 * Keeps one process-wide instance. init stores a context and installs the instance as the default
 * uncaught exception handler, remembering the previous handler. When a thread dies, the report is
 * written first, then the exception is passed on to that previous handler. A failure while saving
 * is only logged and never stops the hand-on.
 */
package com.lanbetro.tv.Carcam.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions of the app: writes the stack trace to a file under the app's own
 * files folder ("crash"), then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs this handler for all threads; calling it again keeps the first default handler. */
    public void init(Context context) {
        // Holds the application context, not the caller's, so the handler does not keep an
        // Activity alive for the whole process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this handler as its own predecessor, and
        // uncaughtException would call itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching Throwable keeps a failure in saving from escaping before the previous handler
        // runs.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "saving the crash report failed", t);
        }
        // With no previous handler, nothing more happens here once the report is saved.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Writes the report to files/crash/crash-yyyyMMdd-HHmmss.log and returns the file. */
    File saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // Returns null without writing anything when init has not run or there is no exception.
        if (mContext == null || ex == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("thread: " + (thread == null ? "?" : thread.getName()));
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        ex.printStackTrace(pw);
        pw.flush();
        // The report is logged before any file work, so it appears in the log even if the folder
        // cannot be made.
        Log.e(TAG, sw.toString());

        File dir = new File(mContext.getFilesDir(), "crash");
        // When the folder is missing and cannot be created, no file is written and null is
        // returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the device language. A crash at 14:03:07 ends
        // its name in -140307.log, so two crashes in the same second write the same file and the
        // later one overwrites the earlier.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(sw.toString());
        } finally {
            writer.close();
        }
        return file;
    }
}
