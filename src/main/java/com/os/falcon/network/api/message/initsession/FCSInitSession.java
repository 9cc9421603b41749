/*
 * Client message under "f_cs_init_session" carrying a session id; the no-argument constructor
 * leaves sessionId null, and the other chains to it.
 */
package com.os.falcon.network.api.message.initsession;

import com.os.falcon.network.api.message.FMessage;

public class FCSInitSession extends FMessage {

    private String sessionId;

    public FCSInitSession() {
        super("f_cs_init_session");
    }

    public FCSInitSession(String sessionId) {
        this();
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
