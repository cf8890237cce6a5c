/*
 * Flushes, uploads and prunes the log files of registered FileLoggers, running every job on the
 * IoExecutor. Loggers must be registered with addLogger before the tasks run, because each task
 * reads the shared fileLoggers list. scheduleTasks queues a flush on every call. At most once per
 * flushInterval of elapsed realtime it also queues the shared upload task, when
 * Config.UPLOAD_LOG_ENABLED is set, and the three-day cleanup. doExecute accepts text commands:
 * "upload", optionally followed by an hour, forces an upload. Other commands toggle the static
 * Config flags or set the file log level.
 */
package com.selrovel.protocol.log;

import android.annotation.TargetApi;
import android.os.SystemClock;

import com.selrovel.protocol.Config;
import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.lang.Callback;
import com.selrovel.protocol.push.CommandHandler;
import com.selrovel.protocol.thread.IoExecutor;
import com.selrovel.protocol.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@TargetApi(8)
public class LogManager implements CommandHandler.Command {

    Logger logger = LoggerFactory.getLogger();

    Transmission transmission;
    IoExecutor ioExecutor;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, compared against SystemClock.elapsedRealtime differences.
     */
    long flushInterval = 30 * 60 * 1000;

    /**
     * Starting at 0 means the first scheduleTasks call uploads and cleans only if the device has
     * been up for at least 30 minutes since boot.
     */
    long lastFlushTime = 0;

    /**
     * Periodic upload: a null date selects the previous hour, there is no callback, and
     * uploadForce false limits it to loggers whose shouldUpload() is true.
     */
    UploadTask uploadTask = new UploadTask(null, false, null, false);

    IoExecutor.Task flushTask = new IoExecutor.Task("flush-log") {
        @Override
        public void run() {
            logger.debug("[Log] flush log");
            // The loop variable shadows the manager's logger field, so flush is called on each
            // registered FileLogger before BizLogger.
            for (FileLogger logger : fileLoggers) {
                logger.flush();
            }
            BizLogger.flush();
        }
    };

    IoExecutor.Task  cleanTask= new IoExecutor.Task("clean-log") {
        @Override
        public void run() {
            // Catching here keeps a failure in listing or deleting files from escaping into the
            // executor; it is only logged.
            try{
            cleanExpiredLogs();
            }catch (Exception ex){
                logger.info("[Log] clean error",ex);
            }
        }
    };

    /**
     * Parses the hour argument of the upload command; the pattern has no minutes or seconds, so
     * those come out as zero.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.getDefault());

    List<FileLogger> fileLoggers = new ArrayList<FileLogger>();

    public LogManager(IoExecutor ioExecutor, Transmission transmission) {
        this.transmission = transmission;
        this.ioExecutor = ioExecutor;
    }

    /**
     * Other Logger types are ignored; adding the same FileLogger twice makes it flushed and
     * uploaded twice.
     */
    public void addLogger(Logger logger) {
        if (logger instanceof FileLogger) {
            fileLoggers.add((FileLogger) logger);
        }
    }

    public void scheduleTasks() {
        ioExecutor.execute(flushTask);
        if (SystemClock.elapsedRealtime() - lastFlushTime >= flushInterval) {
            // The timestamp is reset even when uploading is disabled, so cleanup still runs at
            // most once per interval.
            lastFlushTime = SystemClock.elapsedRealtime();
            if (Config.UPLOAD_LOG_ENABLED) ioExecutor.execute(uploadTask);
            ioExecutor.execute(cleanTask);
        }
    }

    private void cleanExpiredLogs() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient, so a day of month of 2 minus 3 gives -1, which rolls back into the
        // previous month; the cutoff is the same clock time three days earlier.
        calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-3);
        final long time = calendar.getTime().getTime();
        // Iterates over a copy so that addLogger calls made while the loop runs do not alter the
        // list being walked.
        List<FileLogger> localFileLoggers = new ArrayList<FileLogger>(fileLoggers);

        for (final FileLogger logger :localFileLoggers) {
            final File file = logger.getLogDir();
            if (file != null) {
                // listFiles returns null when the path is not a readable directory, hence the null
                // check below.
                File[] deleteFiles = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.lastModified()<time;
                    }
                });
                if(deleteFiles!=null)
                {
                    for(File deleteFile : deleteFiles)
                    {
                        boolean success = deleteFile.delete();
                        // This logs through the FileLogger being cleaned, which the loop variable
                        // shadows, not through the manager's logger.
                        logger.info("[Log] delete3daysBefore %s %s",deleteFile.getName(),success);
                    }
                }
            }
        }
    }

    /**
     * One upload pass over the registered loggers for a single hourly file each; the callback, if
     * any, receives the names of the files handed to the uploader.
     */
    class UploadTask extends IoExecutor.Task {

        Date uploadDate;
        boolean deleteForce;
        Callback<String> callback;
        boolean uploadForce;

        UploadTask(Date uploadDate, boolean deleteForce,
                   Callback<String> callback, boolean uploadForce) {
            super("upload-log", true);
            this.uploadDate = uploadDate;
            this.deleteForce = deleteForce;
            this.callback = callback;
            this.uploadForce = uploadForce;
        }

        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            boolean delete;
            // The shared periodic task keeps its null date, so every run takes the hour before it.
            Date hour = uploadDate;
            if (hour == null) {
                delete = true;
                // HOUR_OF_DAY 0 minus 1 becomes -1, which rolls back to 23 of the previous day.
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 1);
                hour = calendar.getTime();
            } else {
                // a log of the current hour is kept after upload
                Calendar date = Calendar.getInstance();
                date.setTime(uploadDate);
                delete = date.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
                        date.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH) ||
                        date.get(Calendar.HOUR_OF_DAY) != calendar.get(Calendar.HOUR_OF_DAY);
            }
            // Copied into a final local so the anonymous listener below can capture it.
            final boolean deleteOnSuccess = delete;
            StringBuilder sb = new StringBuilder("upload files:");
            for (final FileLogger fileLogger : fileLoggers) {
                // A forced upload ignores each logger's own shouldUpload() decision.
                if (uploadForce || fileLogger.shouldUpload()) {
                    final File file = fileLogger.getLogFile(hour);
                    // Hours with no file are skipped and left out of the reported list.
                    if (file != null && file.exists()) {
                        LogUploader.UploadListener listener = new LogUploader.UploadListener() {

                            @Override
                            public void onSuccess() {
                                logger.info("[Log] upload log success and delete %s %s",
                                        deleteOnSuccess || deleteForce,file.getName());
                                if (deleteOnSuccess || deleteForce) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onFailure() {
                                logger.info("[Log] upload log failed and deleteForce %s %s",deleteForce,file.getName());
                                if (deleteForce) {
                                    file.delete();
                                }
                            }
                        };
                        sb.append(file.getName()).append(";");
                        // Loggers typed "stat" go through the separate stat upload; all others use
                        // the plain upload.
                        if ("stat".equals(fileLogger.getType()))
                            LogUploader.uploadStat(file, uploadForce, listener);
                        else
                            LogUploader.upload(file, uploadForce, listener);
                    }
                }
            }
            // The text lists only the queued names, e.g. "upload files:a;b;", and carries no
            // success or failure result.
            if (callback != null) callback.apply(sb.toString());
        }
    }


    @Override
    public void doExecute(String param, Callback<String> callback) {
        try{
            if (StringUtils.isEmpty(param)) {
                callback.apply("required body command");
            } else if (param.startsWith("upload")){
                String[] words = param.split(" ");
                if (words.length == 1) {
                    ioExecutor.execute(new UploadTask(null, false, callback, true));
                } else {
                    Date date = dateFormat.parse(words[1]);
                    ioExecutor.execute(new UploadTask(date, false, callback, true));
                }
            } else {
                if ("openUploadLog".equals(param)) {
                    Config.UPLOAD_LOG_ENABLED = true;
                } else if ("closeUploadLog".equals(param)) {
                    Config.UPLOAD_LOG_ENABLED = false;
                } else if ("openErrorStack".equals(param)) {
                    Config.FILE_LOG_PRINT_TRACE = true;
                } else if ("closeErrorStack".equals(param)) {
                    Config.FILE_LOG_PRINT_TRACE = false;
                } else if (param.startsWith("setLevel ")) {
                    String level = param.replace("setLevel ", "");
                    Config.FILE_LOG_LEVEL = FileLogger.Level.valueOf(level);
                }
                // Unrecognised commands also fall through to this "execute done" reply.
                callback.apply(param+" execute done");
            }
        }catch (Exception ex){
            callback.apply("log command error " + ex.getMessage());
            logger.debug("[Log] command error",ex);
        }
    }
}
