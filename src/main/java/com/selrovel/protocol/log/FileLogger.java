package com.selrovel.protocol.log;

import com.selrovel.protocol.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes lines at or above Config.FILE_LOG_LEVEL to one file per hour in its log folder, named
 * type_yyyy-MM-dd_HH.log. Lines are kept in memory until flush, which appends them to the file of
 * the hour they were written in.
 */
public class FileLogger implements Logger {

    /**
     * Levels in rising order; "setLevel X" takes these names.
     */
    public enum Level {
        DEBUG, INFO, WARN
    }

    private final File logDir;
    private final String type;
    private final boolean upload;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Lines not written yet; all belong to bufferFile.
     */
    private final StringBuilder buffer = new StringBuilder();
    private File bufferFile;

    /**
     * @param logDir folder of the hourly files
     * @param type   kind of log, also the start of the file names; "stat" logs are uploaded as stat
     * @param upload whether the periodic upload takes this log's files
     */
    public FileLogger(File logDir, String type, boolean upload) {
        this.logDir = logDir;
        this.type = type;
        this.upload = upload;
    }

    @Override
    public void debug(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    @Override
    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    private void log(Level level, String format, Object[] args) {
        if (level.ordinal() < Config.FILE_LOG_LEVEL.ordinal()) {
            return;
        }
        String text = text(format, args, Config.FILE_LOG_PRINT_TRACE);
        Date now = new Date();
        synchronized (this) {
            File file = getLogFile(now);
            if (!file.equals(bufferFile)) {
                // a new hour: the lines of the last one go to their own file first
                flush();
                bufferFile = file;
            }
            buffer.append(timeFormat.format(now)).append(' ').append(level).append(' ')
                    .append(text).append('\n');
        }
    }

    /**
     * Appends the kept lines to their file.
     */
    public synchronized void flush() {
        if (buffer.length() == 0) {
            return;
        }
        OutputStream out = null;
        try {
            logDir.mkdirs();
            out = new FileOutputStream(bufferFile, true);
            out.write(buffer.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buffer.setLength(0);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public File getLogDir() {
        return logDir;
    }

    /**
     * The file of the hour that date falls in.
     */
    public File getLogFile(Date date) {
        return new File(logDir, type + "_" + new SimpleDateFormat("yyyy-MM-dd_HH", Locale.US).format(date) + ".log");
    }

    public boolean shouldUpload() {
        return upload;
    }

    public String getType() {
        return type;
    }

    /**
     * The formatted text, followed by the last Throwable among the arguments: its stack when trace
     * is true, otherwise its one-line description.
     */
    static String text(String format, Object[] args, boolean trace) {
        String text = String.format(format, args);
        Throwable throwable = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
            }
        }
        if (throwable == null) {
            return text;
        }
        if (!trace) {
            return text + " " + throwable;
        }
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        return text + "\n" + stack.toString().trim();
    }
}
