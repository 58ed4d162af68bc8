/*
 * Carries a single follow flag for a topic, with a getter and no setter.
 */
package com.dranetor.app.model;

/**
 * 话题关注状态
 */
public class BookType {
    private boolean booked;

    public boolean isBooked() { return booked; }
}
