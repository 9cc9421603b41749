/*
 * Base for wire messages: each subclass constructor fixes the event name, while csSequence starts
 * at 0 and is set only through its setter.
 */
package com.os.falcon.network.api.message;

public abstract class FMessage {

    private String event;

    private long csSequence;

    public FMessage(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public long getCsSequence() {
        return csSequence;
    }

    public void setCsSequence(long csSequence) {
        this.csSequence = csSequence;
    }
}
