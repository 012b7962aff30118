/*
 * Gson sets imageUrl by reflection; no code here ever assigns it.
 */
package com.renveza.robot;

/**
 * One game of GET /game/getall, as Gson parses it: the URL of its logo.
 */
public class GameModel {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
