/*
 * Balance as an int in fen, so 100 is one yuan; it can be set.
 */
package com.dranetor.app.model;

import java.io.Serializable;

/**
 * 钱包, 金额单位: 分
 */
public class UserWallet implements Serializable {
    private int amount;

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }
}
