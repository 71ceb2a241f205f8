/*
 * Appends log lines to one file per day under the app's external files directory, through methods
 * named after the Android log levels. init must be called first to set the directory; until then
 * every write is dropped and only an error goes to logcat. Each write creates the directory if
 * needed, opens the day's file in append mode, writes one line and closes it again.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {
    private static String TAG = "LogToFile";

    /**
     * Formats only the day. The same format names the file and prefixes each line, so the lines
     * carry no time of day.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private static String logPath;

    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char ERROR = 'e';
    private static final char INFO = 'i';
    private static final char WARN = 'w';

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    // 获取文件位置
    private static String getFilePath(Context context){
        return context.getExternalFilesDir(null).getPath();
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    // 由外部手动调用进行初始化
    public static void init(Context context) {
        // Sets the directory to <external files dir>/cwgx/log.
        logPath = getFilePath(context) + "/cwgx/log";
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    private static void writeToFile(char level, String tag, String msg) {
        if (logPath == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }

        // The file name follows the current day, so each new day's lines go to a new file.
        final String filePath = logPath + "/log_" + dateFormat.format(new Date()) + ".log";
        final String logText = dateFormat.format(new Date()) + " " + level + " " + tag + " " + msg + "\n";
        File logFile = new File(logPath);
        // The result of mkdirs is not checked; if the directory is still missing, opening the file
        // below throws FileNotFoundException, which is logged.
        if (!logFile.exists()) logFile.mkdirs();
        // write to file
        BufferedWriter bw = null;
        try {
            // Append mode keeps earlier lines. The writer uses the platform default charset.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true)));
            bw.write(logText);
        } catch (FileNotFoundException e) {
            Log.e(LogToFile.class.getSimpleName(), e.toString());
        } catch (IOException e) {
            Log.e(LogToFile.class.getSimpleName(), e.toString());
        } finally {
            // Closing flushes the buffered line; a failure to close is also only logged.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    Log.e(LogToFile.class.getSimpleName(), e.toString());
                }
            }
        }
    }
}
