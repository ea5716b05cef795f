// Stand-in for the BedWars API's GameStatus.
package org.screamingsandals.bedwars.api.game;

public enum GameStatus { WAITING, RUNNING }
