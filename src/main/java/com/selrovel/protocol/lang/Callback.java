package com.selrovel.protocol.lang;

/**
 * Receives the result of an asynchronous call.
 */
public interface Callback<T> {

    void apply(T result);
}
