package com.torteno.game.session;

/**
 * Teams a player could belong to. Players of one team never target each other.
 */
public enum TeamId
{
    TEAM_A,
    TEAM_B,
    TEAM_C,
    TEAM_D,
    TEAM_E,
    TEAM_F,
    TEAM_G,
    TEAM_H
}
