/*
 * Integration tests that run FClient transports against an in-process FServerStub, mostly on a
 * port the OS picked. Connection callbacks land in the heard queue as "connect", "disconnect" or
 * "error". Messages handed to handlers are read back through FClientManagerTest.next, which is fed
 * by the recorder handlers registered there. Waits last five seconds, or one second where silence
 * is expected, so a null result means nothing arrived in time.
 */
package com.os.falcon.network.client;

import com.os.falcon.example.FExample.FText;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.api.message.FPing;
import com.os.falcon.network.api.message.FPong;
import com.os.falcon.network.api.message.initsession.FSCInitSession;
import com.os.falcon.network.client.api.FClient;
import com.os.falcon.network.client.api.FClientConnectionListener;
import com.os.falcon.network.client.socket.netty.FClientNetty;
import com.os.falcon.network.client.socket.socketio.FClientSocketIO;
import com.os.falcon.network.client.socket.zeromq.FClientZeroMQ;
import com.os.falcon.stub.FServerStub;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import static com.os.falcon.network.client.api.FClientManagerTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FClientTest {

    private final FServerStub server = new FServerStub();

    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    /**
     * Port 0 makes the OS choose an unused port; the socket closes on return so the server can
     * bind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private <C extends FClient> C listen(C client) {
        client.addConnectionListener(new FClientConnectionListener() {
            public void onConnect(FClient client) {
                heard.add("connect");
            }

            public void onDisconnect(FClient client) {
                heard.add("disconnect");
            }

            public void onError(FClient client) {
                heard.add("error");
            }
        });
        return client;
    }

    private String nextHeard() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Starts the TCP server before the client connects to it, and keeps messages for resending,
     * which the reconnect test needs.
     */
    private FClientNetty startNetty(int pingPeriod) throws Exception {
        int port = freePort();
        server.startTcp(port);
        FClientNetty client = listen(new FClientNetty("localhost", port));
        client.setKeepMessage(true);
        client.setPingPeriod(pingPeriod);
        client.start();
        return client;
    }

    @Test
    public void tcpSessionConnectsAsNewSession() throws Exception {
        FClientNetty client = startNetty(5);
        assertEquals("connect", nextHeard());
        // The server answers a session id it has not seen with state 0.
        assertEquals(0, next(client, FSCInitSession.class).getState());
    }

    @Test
    public void tcpSendNumbersMessagesAndHandsRepliesToHandlers() throws Exception {
        FClientNetty client = startNetty(5);
        next(client, FSCInitSession.class);
        client.send(new FText("one"));
        client.send(new FText("two"));
        FText first = next(client, FText.class);
        FText second = next(client, FText.class);
        assertEquals("one", first.getText());
        assertEquals("two", second.getText());
        // The server echoes ordinary frames unchanged, so these are the client's own numbers:
        // consecutive sends such as 1 and 2 differ by one.
        assertEquals(first.getCsSequence() + 1, second.getCsSequence());
    }

    @Test
    public void pingGetsPong() throws Exception {
        FClientNetty client = startNetty(1);
        // With ping period 1 the client pings on its own; the server copies the ping's csSequence
        // into f_pong, so a positive value shows the ping was numbered.
        assertTrue(next(client, FPong.class).getCsSequence() > 0);
    }

    @Test
    public void droppedSessionReconnectsAndResendsWhatWasNotAcknowledged() throws Exception {
        FClientNetty client = startNetty(5);
        assertEquals("connect", nextHeard());
        next(client, FSCInitSession.class);
        client.send(new FText("acknowledged"));
        assertEquals("acknowledged", next(client, FText.class).getText());

        // Closing the server side makes the client reconnect by itself; the server already holds
        // this session id, so it now answers state 1.
        server.dropConnections();
        assertEquals("disconnect", nextHeard());
        assertEquals("connect", nextHeard());
        assertEquals(1, next(client, FSCInitSession.class).getState());

        // With reconnecting off the client stays down, and a send while it is down raises no
        // callback within a second; doStart then reconnects, and the kept message is delivered.
        client.setAutoReconnect(false);
        server.dropConnections();
        assertEquals("disconnect", nextHeard());
        client.send(new FText("kept"));
        assertNull(heard.poll(1, TimeUnit.SECONDS));
        client.doStart();
        assertEquals(1, next(client, FSCInitSession.class).getState());
        assertEquals("kept", next(client, FText.class).getText());
    }

    @Test
    public void keptMessagesSurviveAcknowledgementsWhilePinging() throws Exception {
        FClientNetty client = new FClientNetty("localhost", 0);
        client.setKeepMessage(true);
        FPing ack = new FPing();
        ack.setCsSequence(Long.MAX_VALUE);
        // The client is never connected and is only driven directly. join rethrows any exception
        // the sending thread hit, so the test fails if parallel send and onMessage clash.
        CompletableFuture<Void> pinger = CompletableFuture.runAsync(() -> {
            for (int i = 0; i < 9000000; i++) {
                client.send(new FPing());
            }
        });
        while (!pinger.isDone()) {
            client.onMessage(ack);
        }
        pinger.join();
    }

    @Test
    public void socketIOConnectsPingsAndHearsDisconnect() throws Exception {
        int port = freePort();
        server.startSocketIO(port);
        FClientSocketIO client = listen(new FClientSocketIO("http://localhost:" + port + "/socket.io"));
        client.start();
        assertEquals("connect", nextHeard());
        client.send(new FPing());
        // The server echoes the ping's csSequence, and the first message this client sends is
        // numbered 1.
        assertEquals(1, next(client, FPong.class).getCsSequence());
        server.socketIO.stop();
        assertEquals("disconnect", nextHeard());
    }

    @Test
    public void zeroMQSendsEventAndJsonFrames() throws Exception {
        int port = freePort();
        server.startZeroMQ(port);
        FClientZeroMQ client = listen(new FClientZeroMQ("localhost", port));
        client.start();
        assertEquals("connect", nextHeard());
        // Drops lines logged before this send, such as the server's startup line, so the next poll
        // returns the sent frame.
        server.received.clear();
        client.send(new FText("over zeromq"));
        String frame = server.received.poll(5, TimeUnit.SECONDS);
        // The server logs each ZeroMQ string with a "ZeroMQ " prefix; the JSON starts after the
        // first semicolon.
        assertTrue(frame, frame.startsWith("ZeroMQ example_text;"));
        JSONObject json = new JSONObject(frame.substring(frame.indexOf(';') + 1));
        assertEquals("over zeromq", json.getString("text"));
        assertEquals(1, json.getLong("csSequence"));
    }

    @Test
    public void errorPathsLeaveTheClientRunning() throws Exception {
        // Nothing listens on a fresh free port: a failed connect must raise no callback, not even
        // "error", within a second.
        FClientNetty nowhere = listen(new FClientNetty("localhost", freePort()));
        nowhere.start();
        assertNull(heard.poll(1, TimeUnit.SECONDS));

        FClientNetty client = startNetty(5);
        next(client, FSCInitSession.class);
        // The server echoes this event back, but no handler is registered for it; the later text
        // must still arrive, and no further callback may follow.
        client.send(new FMessage("t_no_handler") {
        });
        client.send(new FText("after"));
        assertEquals("after", next(client, FText.class).getText());
        assertEquals("connect", nextHeard());
        assertNull(heard.poll(1, TimeUnit.SECONDS));
    }
}
