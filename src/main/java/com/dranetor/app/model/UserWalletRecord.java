/*
 * One wallet entry: an int amount and its description, both read-only after parsing.
 */
package com.dranetor.app.model;

/**
 * 钱包明细, 金额单位: 分
 */
public class UserWalletRecord extends BaseModel {
    private int amount;
    private String description;

    public int getAmount() { return amount; }

    public String getDescription() { return description; }
}
