package com.selrovel.protocol;

/**
 * The channel that brings commands in and carries their answers back. LogManager only keeps a
 * reference to it.
 */
public interface Transmission {
}
