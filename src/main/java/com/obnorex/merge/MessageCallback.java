package com.obnorex.merge;

/**
 * Handed in by the game with a message ad; no agent calls it yet.
 */
public interface MessageCallback {
}
