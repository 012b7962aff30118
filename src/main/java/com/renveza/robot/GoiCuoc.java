/*
 * Read-only package data with display strings: the price grouped by Common.formatNumThousand plus
 * đ, and day counts plus ngày.
 */
package com.renveza.robot;

/**
 * One subscription package of GET /game/getGoiGiaHan, as Gson parses it. The price is in đồng;
 * days and gift are days of use, the gift coming on top of the days bought.
 */
public class GoiCuoc {
    private int id;
    private String name;
    private int price;
    private int days;
    private int gift;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getGift() {
        return gift;
    }

    public String getPriceStr() {
        return Common.formatNumThousand(price) + "đ";
    }

    public String getDaysStr() {
        return days + " ngày";
    }

    public String getGiftStr() {
        return gift + " ngày";
    }

    /**
     * The gift is added to the days bought: days 30 and gift 5 give "35 ngày".
     */
    public String getTotalDaysStr() {
        return (days + gift) + " ngày";
    }
}
