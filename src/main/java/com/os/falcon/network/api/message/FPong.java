/*
 * Carries only the inherited csSequence under event "f_pong".
 */
package com.os.falcon.network.api.message;

public class FPong extends FMessage {

    public FPong() {
        super("f_pong");
    }
}
