/*
 * Installs itself as the default uncaught-exception handler. For each crash it logs the stack
 * trace, shows a toast, appends the trace to an hourly text file on external storage and exits the
 * process. init must run first: it stores the context, saves the previous default handler and
 * builds the log folder path from the last segment of the package name. After handling, the
 * crashing thread sleeps three seconds so the background toast and file write have time, then
 * calls System.exit(0).
 */
package com.belderix.ap25.openalib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static AppUncaughtExceptionHandler INSTANCE;
    /**
     * The handler that was in place before init. handleException returns true on every path, so
     * uncaughtException always takes the sleep-and-exit branch instead of calling this one.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context context;
    private String projectName;
    /**
     * Empty until init sets it. handleException reads it at crash time, so a setPath call after
     * init takes effect.
     */
    private String path = "";

    private AppUncaughtExceptionHandler() {
    }

    public static AppUncaughtExceptionHandler getInstance() {
        if (INSTANCE == null) INSTANCE = new AppUncaughtExceptionHandler();
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        getDefaultPath();
    }

    private void getDefaultPath() {
        String packageName = this.context.getApplicationInfo().packageName;
        // For example, package "a.b.shop" gives projectName "shop" and a folder of external
        // storage + "/shop/exception".
        this.projectName = packageName.substring(packageName.lastIndexOf(".") + 1);
        this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + projectName + File.separator + "exception";
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("SystemError", Log.getStackTraceString(throwable));
        if (!handleException(throwable) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                // The pause gives the toast thread time to show its message and write the file
                // before exit.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            System.exit(0);
        }
    }

    /**
     * The work runs on a new thread that prepares its own Looper, because Toast needs one on the
     * calling thread, and Looper.loop keeps that thread alive. The file name is path, separator,
     * projectName and a ten-digit year-to-hour stamp plus ".txt", so crashes within the same clock
     * hour append to one file.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) return true;
        final String msg = Log.getStackTraceString(ex);

        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "未知的异常", Toast.LENGTH_LONG).show();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
                Date date = new Date();
                String fileName = path + File.separator + projectName + format.format(date) + ".txt";
                writeFile(fileName, msg, true);
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * Returns false for empty content or an IOException. The result of makeDirs is ignored, so a
     * missing folder shows up as FileWriter's IOException. A failure while closing is rethrown as
     * a RuntimeException.
     */
    private boolean writeFile(String filePath, String content, boolean append) {
        if (isEmpty(content)) return false;
        FileWriter writer = null;
        try {
            makeDirs(filePath);
            writer = new FileWriter(filePath, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * Returns the text before the last separator, e.g. "/x/y/z.txt" gives "/x/y". It returns ""
     * when there is no separator, and null or empty input unchanged.
     */
    private String getFolderName(String filePath) {
        if (isEmpty(filePath)) return filePath;

        int filePosi = filePath.lastIndexOf(File.separator);
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
    }

    /**
     * Returns false when the path has no folder part, true when the folder already exists as a
     * directory, and otherwise the result of mkdirs.
     */
    private boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (isEmpty(folderName)) return false;

        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    private boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
