/*
 * Each test gets its own server, IoExecutor, LogManager and two FileLoggers in a temporary folder,
 * with Config.LOG_UPLOAD_URL pointed at the server. Commands change Config fields that the whole
 * JVM shares, so the four fields are saved before each test and put back after it. Tests act
 * through doExecute and scheduleTasks, wait on the executor, then check the files on disk and
 * server.getLogUploads. Files for earlier hours are written by hand at getLogFile paths, and their
 * modification times are set back where the cleanup age matters.
 */
package com.selrovel.protocol.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.prilevex.usedcar.server.UsedCarServer;
import com.selrovel.protocol.Config;
import com.selrovel.protocol.lang.Callback;
import com.selrovel.protocol.thread.IoExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LogManager's commands and periodic tasks, with two file logs ("app" uploads, "stat" only on
 * command) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /**
     * Milliseconds, the unit ago and old take; with the long literal, DAY is 86,400,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UsedCarServer server;
    private IoExecutor io;
    private LogManager logManager;
    private FileLogger app;
    private FileLogger stat;
    /**
     * Config values as they were before the test, restored in tearDown.
     */
    private boolean upload;
    private boolean trace;
    private FileLogger.Level level;
    private String url;
    /**
     * Builds the hour argument of the upload command in the same form the command parses.
     */
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.US);

    @Before
    public void setUp() throws Exception {
        upload = Config.UPLOAD_LOG_ENABLED;
        trace = Config.FILE_LOG_PRINT_TRACE;
        level = Config.FILE_LOG_LEVEL;
        url = Config.LOG_UPLOAD_URL;
        server = UsedCarServer.start(0);
        // The field is set directly, since Config may already be loaded and would not read the
        // property again.
        Config.LOG_UPLOAD_URL = server.baseUrl() + "log/upload";
        io = new IoExecutor();
        logManager = new LogManager(io, null);
        app = new FileLogger(new File(folder.getRoot(), "app"), "app", true);
        stat = new FileLogger(new File(folder.getRoot(), "stat"), "stat", false);
        logManager.addLogger(app);
        logManager.addLogger(stat);
    }

    @After
    public void tearDown() {
        server.stop();
        Config.UPLOAD_LOG_ENABLED = upload;
        Config.FILE_LOG_PRINT_TRACE = trace;
        Config.FILE_LOG_LEVEL = level;
        Config.LOG_UPLOAD_URL = url;
    }

    /**
     * "upload" sends the previous hour of every logger (stat too) and deletes them.
     */
    @Test
    public void upload_sendsPreviousHourOfEachLogAndDeletesIt() throws Exception {
        // An empty command is refused with its own answer.
        assertEquals("required body command", command(""));
        Date previous = ago(HOUR);
        File appFile = write(app.getLogFile(previous), "app line");
        File statFile = write(stat.getLogFile(previous), "stat line");

        // The answer lists app before stat, the order in which the loggers were added, each name
        // followed by a semicolon.
        assertEquals("upload files:" + appFile.getName() + ";" + statFile.getName() + ";",
                command("upload"));
        assertFalse(appFile.exists());
        assertFalse(statFile.exists());
        // app's file is expected to arrive with type "log" and stat's with type "stat", each
        // holding exactly its one line.
        List<UsedCarServer.LogUpload> uploads = server.getLogUploads();
        assertEquals(2, uploads.size());
        assertUpload(uploads.get(0), "log", appFile, "app line");
        assertUpload(uploads.get(1), "stat", statFile, "stat line");
    }

    /**
     * "upload yyyy-MM-dd_HH" sends that hour, keeps the current hour's file, deletes an earlier
     * one; a date that does not parse is a command error.
     */
    @Test
    public void uploadHour_keepsCurrentHourOnly() throws Exception {
        Date now = new Date();
        File current = write(app.getLogFile(now), "current line");
        File earlier = write(app.getLogFile(ago(2 * HOUR)), "earlier line");

        // The current hour's file is uploaded but kept, while the earlier hour's file is deleted
        // after sending.
        assertEquals("upload files:" + current.getName() + ";",
                command("upload " + hourFormat.format(now)));
        assertTrue(current.exists());
        assertEquals("upload files:" + earlier.getName() + ";",
                command("upload " + hourFormat.format(ago(2 * HOUR))));
        assertFalse(earlier.exists());
        List<UsedCarServer.LogUpload> uploads = server.getLogUploads();
        assertEquals(2, uploads.size());
        assertUpload(uploads.get(0), "log", current, "current line");
        assertUpload(uploads.get(1), "log", earlier, "earlier line");

        // An unparsable date gives an error answer and uploads nothing more.
        assertTrue(command("upload yesterday").startsWith("log command error "));
        assertEquals(2, server.getLogUploads().size());
    }

    /**
     * setLevel changes what reaches the files and a bad level is an error that keeps the old one;
     * the error stack commands switch between one-line and full stacks; the upload commands
     * switch the flag.
     */
    @Test
    public void commands_setLevelAndSwitches() throws Exception {
        assertEquals("setLevel WARN execute done", command("setLevel WARN"));
        app.info("info while warn");
        // The failed setLevel must leave WARN, so the next info line is still dropped.
        assertTrue(command("setLevel nope").startsWith("log command error "));
        assertEquals(FileLogger.Level.WARN, Config.FILE_LOG_LEVEL);
        app.info("info after nope");
        command("setLevel DEBUG");
        app.debug("debug while debug");

        command("closeErrorStack");
        assertFalse(Config.FILE_LOG_PRINT_TRACE);
        // With the error stack closed, the exception's class and message follow the text on the
        // same line, with no frames.
        app.info("short", new IllegalStateException("disk full"));
        command("openErrorStack");
        assertTrue(Config.FILE_LOG_PRINT_TRACE);
        app.info("long", new IllegalStateException("disk gone"));
        app.flush();

        String text = read(app.getLogFile(new Date()));
        assertFalse(text.contains("info while warn"));
        assertFalse(text.contains("info after nope"));
        assertTrue(text.contains("DEBUG debug while debug"));
        assertTrue(text.contains("short java.lang.IllegalStateException: disk full\n"));
        // With it open, the exception starts a new line and its frames follow.
        assertTrue(text.contains("long\njava.lang.IllegalStateException: disk gone\n\tat "));
        // the first stack line is that of the second one
        assertTrue(text.indexOf("\tat ") > text.indexOf("disk gone"));

        // Successful switch commands answer with the command followed by "execute done".
        assertEquals("closeUploadLog execute done", command("closeUploadLog"));
        assertFalse(Config.UPLOAD_LOG_ENABLED);
        command("openUploadLog");
        assertTrue(Config.UPLOAD_LOG_ENABLED);
    }

    /**
     * scheduleTasks flushes on every call; upload (of the logs that should upload, previous hour
     * on every run) and cleanup (older than three days) at most every 30 minutes, upload only
     * while open.
     */
    @Test
    public void scheduleTasks_flushesAlwaysUploadsAndCleansEvery30Minutes() throws Exception {
        File appPrevious = write(app.getLogFile(ago(HOUR)), "first");
        File statPrevious = write(stat.getLogFile(ago(HOUR)), "stat");
        // app's four-day file and stat's five-day file are past the three-day limit, while the
        // two-day file must survive the cleanup.
        File appOld = old(write(app.getLogFile(ago(4 * DAY)), "old"), 4 * DAY);
        File statOld = old(write(stat.getLogFile(ago(5 * DAY)), "old"), 5 * DAY);
        File appRecent = old(write(app.getLogFile(ago(2 * DAY)), "recent"), 2 * DAY);
        // The current hour's file, where the flushed lines are expected.
        File current = app.getLogFile(new Date());

        app.info("line one");
        // On the first call only the flush happens: no upload, no cleanup.
        schedule();
        assertTrue(read(current).contains("line one"));
        assertTrue(appPrevious.exists());
        assertTrue(appOld.exists());
        assertEquals(0, server.getLogUploads().size());

        SystemClock.sleep(30 * 60 * 1000);
        schedule();
        assertFalse(appPrevious.exists());
        // stat does not take part in the periodic upload, so its previous-hour file stays, but its
        // old file is still cleaned up.
        assertTrue(statPrevious.exists());
        assertFalse(appOld.exists());
        assertFalse(statOld.exists());
        assertTrue(appRecent.exists());
        assertEquals(1, server.getLogUploads().size());
        assertUpload(server.getLogUploads().get(0), "log", appPrevious, "first");
        // the shared periodic task must take the hour before each run, not keep its first one
        assertNull(logManager.uploadTask.uploadDate);

        // Writing the file again checks that the periodic upload picks up the hour before on its
        // next run too.
        write(appPrevious, "second");
        app.info("line two");
        // Less than 30 minutes after the last run, the new file must stay while the line is still
        // flushed.
        schedule();
        assertTrue(read(current).contains("line two"));
        assertTrue(appPrevious.exists());

        SystemClock.sleep(30 * 60 * 1000);
        schedule();
        assertFalse(appPrevious.exists());
        assertEquals(2, server.getLogUploads().size());
        assertUpload(server.getLogUploads().get(1), "log", appPrevious, "second");

        // With uploading closed, the cleanup still runs but the previous hour is neither sent nor
        // deleted.
        command("closeUploadLog");
        write(appPrevious, "third");
        File appOld2 = old(write(app.getLogFile(ago(4 * DAY)), "old"), 4 * DAY);
        SystemClock.sleep(30 * 60 * 1000);
        schedule();
        assertTrue(appPrevious.exists());
        assertFalse(appOld2.exists());
        assertEquals(2, server.getLogUploads().size());
    }

    /**
     * A failed upload keeps the file, unless the task deletes by force.
     */
    @Test
    public void failedUpload_keepsFileUnlessDeleteForce() throws Exception {
        File appPrevious = write(app.getLogFile(ago(HOUR)), "app line");
        // With the server stopped, the upload cannot reach it.
        server.stop();

        // The answer still names the file, yet the file stays because sending failed.
        assertEquals("upload files:" + appPrevious.getName() + ";", command("upload"));
        assertTrue(appPrevious.exists());

        // Queued straight on the executor, this task removes the file although the server is still
        // down.
        io.execute(logManager.new UploadTask(null, true, null, true));
        waitForIo();
        assertFalse(appPrevious.exists());
    }

    private String command(String command) throws InterruptedException {
        // The one-slot array carries the answer out of the callback; the timeout turns a missing
        // answer into a failure instead of a hang.
        final String[] answer = new String[1];
        final CountDownLatch answered = new CountDownLatch(1);
        logManager.doExecute(command, new Callback<String>() {
            @Override
            public void apply(String result) {
                answer[0] = result;
                answered.countDown();
            }
        });
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        waitForIo();
        return answer[0];
    }

    private void schedule() throws InterruptedException {
        logManager.scheduleTasks();
        waitForIo();
    }

    /**
     * Returns once every task given to the executor before has run.
     */
    private void waitForIo() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        io.execute(new IoExecutor.Task("test-wait") {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void assertUpload(UsedCarServer.LogUpload upload, String type, File file,
                                     String line) throws IOException {
        assertEquals(type, upload.getType());
        assertEquals(file.getName(), upload.getName());
        assertEquals(line + "\n", new String(upload.getData(), "UTF-8"));
    }

    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    private static File old(File file, long age) {
        // setLastModified returns false when it cannot set the time, which would make the age
        // checks meaningless.
        assertTrue(file.setLastModified(System.currentTimeMillis() - age));
        return file;
    }

    private static File write(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        // The file is overwritten, not appended to, so a rewritten previous-hour file holds only
        // its new line, as assertUpload expects.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write((line + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
