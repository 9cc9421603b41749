/*
 * Carries only the inherited csSequence under event "f_ping".
 */
package com.os.falcon.network.api.message;

public class FPing extends FMessage {

    public FPing() {
        super("f_ping");
    }
}
