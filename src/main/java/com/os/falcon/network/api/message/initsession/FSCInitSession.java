/*
 * Server reply under "f_sc_init_session"; in the tests, state 0 marks a new session and 1 a
 * resumed one.
 */
package com.os.falcon.network.api.message.initsession;

import com.os.falcon.network.api.message.FMessage;

public class FSCInitSession extends FMessage {

    private int state;

    public FSCInitSession() {
        super("f_sc_init_session");
    }

    public int getState() {
        return state;
    }
}
