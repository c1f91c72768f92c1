/*
 * Numbers the wire message types; each is sent as its ordinal byte, so the order of the constants
 * fixes each code.
 */
package com.torteno.network.game;

public enum MessageType {
    TYPE_PING,
    TYPE_JOIN,

    GAME_LOAD,
    GAME_SEND_ACTION,
    GAME_SEND_MESSAGE,
    GAME_SEND_PLAYER,
    GAME_SEND_LOADED,
    GAME_SEND_READY,
    GAME_SYNC;

    public byte toByte() {
        return (byte) ordinal();
    }

    public static MessageType fromByte(byte code) {
        // Codes outside 0 to 8 throw ArrayIndexOutOfBoundsException, which is why GameClient
        // checks the range before calling.
        return values()[code];
    }
}
