package com.selrovel.protocol.log;

/**
 * The business log. Nothing in this project writes business records, so no business log is
 * created and nothing is kept in memory to flush.
 */
public class BizLogger {

    /**
     * Writes out what the business log keeps in memory; there is none.
     */
    public static void flush() {
    }
}
