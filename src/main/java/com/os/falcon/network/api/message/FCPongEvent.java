/*
 * Handles the f_pong event by writing a debug log line and doing nothing else.
 */
package com.os.falcon.network.api.message;

import com.os.falcon.net.sdk.api.util.LogUtil;
import com.os.falcon.network.client.api.FClient;

@FAEvent(name = "f_pong")
public class FCPongEvent extends FCMessageEvent<FPong> {

    @Override
    public void onMessage(FClient client, FPong message) {
        LogUtil.debug("Pong!");
    }
}
