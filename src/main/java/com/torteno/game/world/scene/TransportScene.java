package com.torteno.game.world.scene;

/**
 * Marks a game mode in which the computer players balance truck missions against their trucks.
 */
public interface TransportScene {
}
