/*
 * Static logging helper that writes messages to Logcat and, when file logging is on, appends them
 * to a daily file on external storage. debugEnabled controls whether debug and warn output reaches
 * Logcat, while error output always does. All three levels use writeLog for the file.
 */
package com.veltefen.messagesdk.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类
 */
public final class Logger {

    /**
     * 是否打印到文件
     */
    private static boolean fileLogEnabled = false;

    /**
     * 日志文件后缀名
     */
    public static String logFileSuffix;

    /**
     * 是否开启调试
     */
    public static boolean debugEnabled = false;
    private static int maxLogFiles = 10;
    private static String logDirName = "HmMessageSdkLog";

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 写日志
     * @param level 级别
     * @param tag
     * @param msg
     */
    private static void writeLog(String level, String tag, String msg) {
        try {
            // Without a suffix no file name can be built, so the message is not written to a file.
            if (logFileSuffix == null) return;

            Date now = new Date();
            String dateStr = dateFormat.format(now);

            // Each line reads time-level-tag:msg, where the level is d, w or e.
            final String logMsg = timeFormat.format(now) + "-" + level + "-" + tag + ":" + msg;
            File dir = new File(FileAccess.getSdcardPath(), logDirName);
            if(!dir.exists()) dir.mkdirs();
            // There is one file per day per suffix, named yyyy-MM-dd-suffix.log, in
            // HmMessageSdkLog under the storage root from FileAccess. Each call opens the file in
            // append mode and writes one line.
            String logFileName = dateStr + "-" + logFileSuffix + ".log";
            File file = new File(dir.getPath(), logFileName);

            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write(logMsg);
            bw.newLine();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印警告日志
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {

        if (debugEnabled)
            Log.w(tag, msg);

        if (fileLogEnabled) {
            writeLog("w", tag, msg);
        }

    }

    /**
     * 打印错误日志
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg){

        // Unlike debug and warn, this call is not gated by debugEnabled.
        Log.e(tag, msg);

        if (fileLogEnabled) {
            writeLog("e", tag, msg);
        }

    }

    /**
     * 打印调试日志
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {

        if (debugEnabled)
            Log.d(tag, msg);

        if (fileLogEnabled) {
            writeLog("d", tag, msg);
        }
    }
}
