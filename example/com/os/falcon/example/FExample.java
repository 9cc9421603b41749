/*
 * Command-line client that connects over one of three transports chosen by the first argument,
 * sends each remaining argument as an FText message and prints what comes back. FTextEvent is
 * registered under the same event name as FText, so replies for "example_text" reach its
 * onMessage. main waits for the connect callback, sends, then sleeps before exiting so that
 * replies can still arrive.
 */
package com.os.falcon.example;

import com.os.falcon.network.api.message.FAEvent;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.client.api.FClient;
import com.os.falcon.network.client.api.FClientConnectionListener;
import com.os.falcon.network.client.socket.netty.FClientNetty;
import com.os.falcon.network.client.socket.socketio.FClientSocketIO;
import com.os.falcon.network.client.socket.zeromq.FClientZeroMQ;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FExample {

    public static class FText extends FMessage {

        private String text;

        public FText() {
            super("example_text");
        }

        public FText(String text) {
            this();
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    @FAEvent(name = "example_text")
    public static class FTextEvent extends FCMessageEvent<FText> {

        @Override
        public void onMessage(FClient client, FText message) {
            System.out.println("Back: " + message.getText() + " (csSequence " + message.getCsSequence() + ")");
        }
    }

    public static void main(String[] args) throws Exception {
        // Any first argument other than "socketio" or "netty" selects ZeroMQ; Socket.IO takes a
        // URL in args[1], the others take host and port in args[1] and args[2].
        boolean socketIO = args[0].equals("socketio");
        FClient client = socketIO ? new FClientSocketIO(args[1])
                : args[0].equals("netty") ? new FClientNetty(args[1], Integer.parseInt(args[2]))
                : new FClientZeroMQ(args[1], Integer.parseInt(args[2]));
        client.setKeepMessage(true);
        client.setPingPeriod(1);
        CountDownLatch connected = new CountDownLatch(1);
        client.addConnectionListener(new FClientConnectionListener() {
            public void onConnect(FClient client) {
                System.out.println("Connected");
                connected.countDown();
            }

            public void onDisconnect(FClient client) {
                System.out.println("Disconnected");
            }

            public void onError(FClient client) {
                System.out.println("Error");
            }
        });
        client.start();
        // The await result is ignored, so after five seconds without a connection the messages are
        // sent anyway.
        connected.await(5, TimeUnit.SECONDS);
        // Texts start after the transport arguments: "netty localhost 9000 hi yo" sends "hi" and
        // "yo".
        for (int i = socketIO ? 2 : 3; i < args.length; i++) {
            client.send(new FText(args[i]));
        }
        Thread.sleep(3000);
        System.exit(0);
    }
}
