/*
 * Drives a LogManager end to end and prints each stage to standard output, with two FileLoggers in
 * a fresh temporary folder. Lines are logged and files for earlier hours are made by hand, then
 * scheduleTasks runs with the Robolectric clock moved on between calls, and a series of remote
 * commands goes through doExecute. Last come the folder contents and what the UsedCarServer
 * recorded. Work queued on the IoExecutor is awaited through waitForIo, so each listing sees the
 * queued file work finished. The test method run calls main, so the same sequence runs under
 * JUnit.
 */
package com.selrovel.protocol.log;

import android.os.SystemClock;

import com.prilevex.usedcar.server.UsedCarServer;
import com.selrovel.protocol.Config;
import com.selrovel.protocol.lang.Callback;
import com.selrovel.protocol.thread.IoExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs LogManager with an IoExecutor and two file logs ("app", and "stat" which only goes up on
 * command) against the server stand-in: lines, the periodic tasks, the remote commands, then what
 * the server received and what the log folders hold.
 * <p>
 * LogManager reads android.os.SystemClock, so this runs inside the Robolectric runtime, where
 * SystemClock.sleep moves the clock on at once. The server stand-in reads its data file from
 * stubs/data, relative to the working folder. Run it with {@code mvn -q test -Dtest=LogManagerExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LogManagerExample {

    @Test
    public void run() throws Exception {
        main(new String[0]);
    }

    public static void main(String[] args) throws Exception {
        // The address is read back through baseUrl, so the upload property below follows whatever
        // port the server got.
        UsedCarServer server = UsedCarServer.start(0);
        // before Config is loaded, which reads the address once
        System.setProperty("protocol.log.url", server.baseUrl() + "log/upload");
        // The printed value is the address uploads will actually use; if Config was loaded before
        // the property was set, it is the earlier one.
        System.out.println("log upload address: " + Config.LOG_UPLOAD_URL);

        // A new folder per run means the listings show only this run's files.
        File root = Files.createTempDirectory("log-example").toFile();
        IoExecutor ioExecutor = new IoExecutor();
        // LogManager only keeps the transmission
        LogManager logManager = new LogManager(ioExecutor, null);
        FileLogger app = new FileLogger(new File(root, "app"), "app", true);
        FileLogger stat = new FileLogger(new File(root, "stat"), "stat", false);
        logManager.addLogger(app);
        logManager.addLogger(stat);

        // The dates are all taken from one now, so the previous-hour files and the hourFormat
        // arguments of step 5 name the same hours.
        Date now = new Date();
        Date previousHour = hoursBefore(now, 1);
        Date twoHoursBefore = hoursBefore(now, 2);
        // Ninety-six hours is four days, beyond the three-day age at which cleanup deletes files.
        Date fourDaysBefore = hoursBefore(now, 4 * 24);
        // This pattern is the hour form that the upload command takes as its argument.
        SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.getDefault());

        title("1. lines (level " + Config.FILE_LOG_LEVEL + ") and files left from earlier hours");
        app.debug("cache holds %d images", 12);
        app.info("user %s signed in", "13800000000");
        app.info("request failed", new IOException("connect timed out"));
        stat.info("page=%s stay=%dms", "SearchActivityV3", 1520);
        write(app.getLogFile(previousHour), "app line of the previous hour");
        write(stat.getLogFile(previousHour), "stat line of the previous hour");
        write(app.getLogFile(twoHoursBefore), "app line of two hours before");
        // The modification time is set back as well as the hour in the name, so the cleanup sees
        // these files as old.
        write(app.getLogFile(fourDaysBefore), "app line of four days before")
                .setLastModified(fourDaysBefore.getTime());
        write(stat.getLogFile(fourDaysBefore), "stat line of four days before")
                .setLastModified(fourDaysBefore.getTime());
        list(app, stat);

        title("2. scheduleTasks at elapsedRealtime " + SystemClock.elapsedRealtime() + " ms");
        // The first call flushes the lines above into the current hour's files; the files of the
        // previous hour and of four days before are expected to stay until 30 minutes of
        // elapsedRealtime have passed.
        logManager.scheduleTasks();
        waitForIo(ioExecutor);
        list(app, stat);

        // Thirty minutes is the interval after which scheduleTasks runs the upload and cleanup
        // again.
        SystemClock.sleep(30 * 60 * 1000);
        title("3. scheduleTasks 30 minutes later, at " + SystemClock.elapsedRealtime() + " ms");
        logManager.scheduleTasks();
        waitForIo(ioExecutor);
        list(app, stat);

        title("4. scheduleTasks again at once");
        app.info("line after the periodic run");
        // Called again before 30 minutes have passed, only the flush is expected, so the new line
        // reaches the file and nothing else changes.
        logManager.scheduleTasks();
        waitForIo(ioExecutor);
        list(app, stat);

        title("5. commands");
        command(logManager, ioExecutor, "setLevel WARN");
        app.info("INFO line while the level is WARN");
        // An unknown level gets an error answer and leaves WARN in place.
        command(logManager, ioExecutor, "setLevel nope");
        command(logManager, ioExecutor, "setLevel DEBUG");
        app.debug("DEBUG line while the level is DEBUG");
        command(logManager, ioExecutor, "openErrorStack");
        app.info("save failed", new IllegalStateException("disk full"));
        command(logManager, ioExecutor, "closeErrorStack");
        command(logManager, ioExecutor, "setLevel INFO");
        command(logManager, ioExecutor, "upload");
        // An earlier hour named this way is sent and then deleted, while the current hour's file
        // at 297 is sent and kept.
        command(logManager, ioExecutor, "upload " + hourFormat.format(twoHoursBefore));
        // the current hour's lines reach the file with the flush of scheduleTasks
        logManager.scheduleTasks();
        command(logManager, ioExecutor, "upload " + hourFormat.format(now));
        // An hour with no files, an unparsable date, an empty body and an unknown word each show
        // the answer for that case.
        command(logManager, ioExecutor, "upload 2000-01-01_00");
        command(logManager, ioExecutor, "upload yesterday");
        command(logManager, ioExecutor, "closeUploadLog");
        command(logManager, ioExecutor, "openUploadLog");
        command(logManager, ioExecutor, "");
        command(logManager, ioExecutor, "hello");

        title("6. log folders");
        list(app, stat);

        title("7. server received");
        for (UsedCarServer.LogUpload upload : server.getLogUploads()) {
            System.out.println(upload.getType() + " " + upload.getName() + " " + upload.getSize()
                    + " bytes");
            System.out.print(indent(new String(upload.getData(), "UTF-8")));
        }
        server.stop();
    }

    /**
     * The latch holds until the callback has printed the answer; waitForIo then lets any file work
     * the command queued finish before the next step.
     */
    private static void command(LogManager logManager, IoExecutor ioExecutor, final String command)
            throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        logManager.doExecute(command, new Callback<String>() {
            @Override
            public void apply(String result) {
                System.out.println("> \"" + command + "\"  < " + result);
                answered.countDown();
            }
        });
        answered.await();
        waitForIo(ioExecutor);
    }

    /**
     * Returns once every task given to the executor before has run.
     */
    private static void waitForIo(IoExecutor ioExecutor) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ioExecutor.execute(new IoExecutor.Task("example-wait") {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await();
    }

    /**
     * Calendar carries the subtraction across day and month edges, so 96 hours from a day at 10:00
     * gives 10:00 four days before.
     */
    private static Date hoursBefore(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, -hours);
        return calendar.getTime();
    }

    private static File write(File file, String line) throws IOException {
        // The logger's folder may not exist yet, and the file is opened for appending, so a second
        // write adds a line.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write((line + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file;
    }

    private static void list(FileLogger... loggers) throws IOException {
        for (FileLogger logger : loggers) {
            File[] files = logger.getLogDir().listFiles();
            // listFiles gives null for a folder that does not exist, which is printed as zero
            // files.
            if (files == null) {
                files = new File[0];
            }
            // Files are sorted by path, which for these hour-stamped names puts older hours first.
            Arrays.sort(files);
            System.out.println(logger.getLogDir().getName() + "/ (" + files.length + " files)");
            for (File file : files) {
                System.out.println("  " + file.getName());
                System.out.print(indent(read(file)));
            }
        }
    }

    private static String read(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /**
     * The text indented, with each stack cut after its first frame.
     */
    private static String indent(String text) {
        StringBuilder out = new StringBuilder();
        int frames = 0;
        for (String line : text.split("\n")) {
            // frames counts consecutive lines starting with a tab and "at", and falls back to zero
            // on any other line, so each "Caused by" starts its own count.
            frames = line.startsWith("\tat ") ? frames + 1 : 0;
            if (line.length() > 0 && frames <= 2) {
                // With "X", "\tat a", "\tat b" and "\tat c", the output is "X", "\tat a" and a
                // single "\t..." line; later frames and empty lines are dropped.
                out.append("      ").append(frames == 2 ? "\t..." : line).append('\n');
            }
        }
        return out.toString();
    }

    private static void title(String title) {
        System.out.println();
        System.out.println("== " + title);
    }
}
