/*
 * Captures this process's log output into a daily file on external storage. getInstance hands out
 * one shared helper, and start creates the directory and the file, then runs a daemon thread that
 * execs logcat filtered to this process id and appends its output until the stream ends. A capture
 * that is still alive makes start return at once. A finished or failed capture lets the next call
 * start another.
 */
package com.belrovex;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pipes the process's logcat output into a dated file under PATH_LOGCAT; start() runs one
 * capture at a time.
 */
public class LogcatHelper {

  private static final String TAG = "LogcatHelper";
  public static final String PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath()
      + File.separator + "belrovex" + File.separator + "log";
  private static LogcatHelper instance = null;
  private Thread logDumper = null;

  private LogcatHelper(Context context) {
  }

  public static synchronized LogcatHelper getInstance(Context context) {
    if (instance == null) {
      instance = new LogcatHelper(context);
    }
    return instance;
  }

  public synchronized void start() {
    if (logDumper != null && logDumper.isAlive()) {
      return;
    }
    File dir = new File(PATH_LOGCAT);
    dir.mkdirs();
    // The name is logcat- plus yyyyMMdd plus .log, so starts on the same day share one file and a
    // new day gets a new file.
    final File file = new File(dir, "logcat-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
    try {
      file.createNewFile();
    } catch (IOException e) {
      Log.e(TAG, "can't create " + file, e);
      return;
    }
    logDumper = new Thread(new Runnable() {
      @Override
      public void run() {
        // Opened in append mode so earlier captures of the same day are kept.
        try (OutputStream out = new FileOutputStream(file, true)) {
          Process process = Runtime.getRuntime().exec(
              new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
          InputStream in = process.getInputStream();
          byte[] buffer = new byte[4096];
          for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            // Flushing after each chunk keeps the file current if the process dies mid-capture.
            out.flush();
          }
        } catch (IOException e) {
          Log.e(TAG, "logcat capture failed", e);
        }
      }
    }, TAG);
    // A daemon thread, so the endless read never keeps the JVM alive on its own.
    logDumper.setDaemon(true);
    logDumper.start();
  }
}
