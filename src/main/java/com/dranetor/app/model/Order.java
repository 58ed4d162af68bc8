package com.dranetor.app.model;

/**
 * 订单 (charge_json: Ping++ 的 charge)
 */
public class Order {
    private String order_no;
    private String charge_json;

    public String getOrder_no() { return order_no; }

    public String getCharge_json() { return charge_json; }
}
