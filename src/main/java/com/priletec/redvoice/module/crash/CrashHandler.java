/*
 * Installs itself as the process-wide default handler for uncaught exceptions and remembers the
 * handler that was there before. On a crash it logs through RsLog and writes the stack trace to a
 * timestamped file under files/crash. It then hands the crash to the previous handler, if there
 * was one.
 */
package com.priletec.redvoice.module.crash;

import android.content.Context;

import com.dorlevik.log.RsLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常收集器：记录日志并保存到 crash 目录，再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler sInstance;

    private final Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context) {
        // Keeps only the application context, so the singleton never holds an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashHandler(context);
        }
        return sInstance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init does nothing. Without this check the handler would record itself as its
        // own previous handler and recurse.
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        RsLog.e("crash", "uncaught exception in " + thread.getName(), ex);
        // The file is written before forwarding, so it exists before the previous handler runs.
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names have one-second resolution: two crashes in the same second write to one file, and
        // the later one replaces the earlier.
        String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".log";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            RsLog.w("crash", "save crash info failed.", e);
        }
    }
}
