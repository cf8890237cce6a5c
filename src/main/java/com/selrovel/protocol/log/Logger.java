package com.selrovel.protocol.log;

/**
 * A log. The format is that of String.format; a Throwable among the arguments is added after the
 * text.
 */
public interface Logger {

    void debug(String format, Object... args);

    void info(String format, Object... args);
}
