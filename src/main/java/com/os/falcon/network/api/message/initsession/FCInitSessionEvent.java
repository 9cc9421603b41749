/*
 * Handles the server's init-session reply. It marks the client connected, tells each connection
 * listener, then resets or resumes the session depending on the reply's state.
 */
package com.os.falcon.network.api.message.initsession;

import com.os.falcon.network.api.message.FAEvent;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.client.api.FClient;
import com.os.falcon.network.client.api.FClientConnectionListener;

@FAEvent(name = "f_sc_init_session", priority = 1)
public class FCInitSessionEvent extends FCMessageEvent<FSCInitSession> {

    @Override
    public void onMessage(FClient client, FSCInitSession message) {
        client.onConnected();
        if (!client.getListeners().isEmpty()) {
            for (FClientConnectionListener listener : client.getListeners()) {
                listener.onConnect(client);
            }
        }
        // State 0 wipes the kept messages and sequence counters; any other state resends the kept
        // messages.
        if (message.getState() == 0) {
            client.resetSession();
        } else {
            client.continueSession();
        }
    }
}
