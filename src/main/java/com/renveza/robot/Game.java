/*
 * Holds a cached game list as JSON text and the day it was synced; GamePrefs stores both, and
 * MainActivity compares the day with today.
 */
package com.renveza.robot;

public class Game {
    private String gameList;
    private String syncDate;

    public Game(String gameList, String syncDate) {
        this.gameList = gameList;
        this.syncDate = syncDate;
    }

    public String getGameList() {
        return gameList;
    }

    public void setGameList(String gameList) {
        this.gameList = gameList;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }
}
