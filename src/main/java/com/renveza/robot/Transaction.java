/*
 * Read-only history row whose string helpers feed the history list: the grouped amount without its
 * sign, and a status suffix.
 */
package com.renveza.robot;

/**
 * One row of GET /transaction/getall, as Gson parses it. A positive amount is a top-up, a
 * negative one a purchase whose expireDate (yyyy-MM-dd) is the end of use it bought. Status 0
 * is success, 6 sent, anything else failed.
 */
public class Transaction {
    private String id;
    private String transactionId;
    private int amount;
    private String expireDate;
    private String msg;
    private int status;

    public String getId() {
        return id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The amount without its sign, since TransactionAdapter puts + or - before it.
     */
    public String getAmountStr() {
        return Common.formatNumThousand(Math.abs(amount));
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The suffix starts with " - " so it can be appended directly; any status other than 0 or 6,
     * negative ones included, reads as failed.
     */
    public String getStatusTextExtend() {
        if (status == 0) {
            return " - Thành công";
        } else if (status == 6) {
            return " - Đã gửi";
        }
        return " - Thất bại";
    }
}
