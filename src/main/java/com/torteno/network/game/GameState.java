package com.torteno.network.game;

/**
 * State of a network game, sent with every GAME_SYNC. Ordinals are the wire codes.
 */
public enum GameState {
    WAITING,
    PLAYING;

    public byte toCode() {
        return (byte) ordinal();
    }

    public static GameState fromCode(byte code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown game state: " + code);
        }
        return values()[code];
    }
}
