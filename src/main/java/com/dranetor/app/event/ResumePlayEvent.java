/*
 * Event object pairing a resource URL string with a long position value; both are set by the
 * constructor and can later be read or replaced through the getters and setters.
 */
package com.dranetor.app.event;

public class ResumePlayEvent {

    private String resource_url;
    private long current_position;

    public ResumePlayEvent(String resource_url, long current_position) {
        this.resource_url = resource_url;
        this.current_position = current_position;
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public long getCurrent_position() {
        return current_position;
    }

    public void setCurrent_position(long current_position) {
        this.current_position = current_position;
    }
}
