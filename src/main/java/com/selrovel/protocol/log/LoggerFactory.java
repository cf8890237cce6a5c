package com.selrovel.protocol.log;

/**
 * Gives the logger of the protocol part's own messages, which prints to standard output.
 */
public class LoggerFactory {

    private static final Logger CONSOLE = new Logger() {
        @Override
        public void debug(String format, Object... args) {
            System.out.println("D " + FileLogger.text(format, args, false));
        }

        @Override
        public void info(String format, Object... args) {
            System.out.println("I " + FileLogger.text(format, args, false));
        }
    };

    public static Logger getLogger() {
        return CONSOLE;
    }
}
