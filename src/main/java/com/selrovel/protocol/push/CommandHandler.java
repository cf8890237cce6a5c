package com.selrovel.protocol.push;

import com.selrovel.protocol.lang.Callback;

/**
 * Pushed commands: each kind of command is handled by a Command.
 */
public class CommandHandler {

    /**
     * Handles the body of one command and answers through the callback.
     */
    public interface Command {

        void doExecute(String param, Callback<String> callback);
    }
}
