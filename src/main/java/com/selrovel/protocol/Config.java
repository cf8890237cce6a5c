package com.selrovel.protocol;

import com.selrovel.protocol.log.FileLogger;

/**
 * Runtime settings of the protocol part. The flags can be changed at runtime, e.g. by the log
 * commands of LogManager.
 */
public class Config {

    /**
     * Whether the periodic log upload runs; toggled by "openUploadLog" and "closeUploadLog".
     */
    public static volatile boolean UPLOAD_LOG_ENABLED = true;

    /**
     * Whether file logs carry the stack of a Throwable; toggled by "openErrorStack" and
     * "closeErrorStack".
     */
    public static volatile boolean FILE_LOG_PRINT_TRACE = false;

    /**
     * Lowest level written to the log files; set by "setLevel X".
     */
    public static volatile FileLogger.Level FILE_LOG_LEVEL = FileLogger.Level.INFO;

    /**
     * Address the log files are posted to, from the system property "protocol.log.url".
     */
    public static String LOG_UPLOAD_URL = System.getProperty("protocol.log.url",
            "http://api.example:8080/service/log/upload");
}
