/*
 * Title and address text for one list row. ChooseAddressActivity.Place overrides both getters.
 */
package com.dranetor.app.model;

/**
 * 地址 (地图搜索结果)
 */
public class MyAddress {
    private String title;
    private String address;

    public String getTitle() { return title; }

    public String getAddress() { return address; }
}
