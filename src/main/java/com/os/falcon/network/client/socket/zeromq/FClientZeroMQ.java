/*
 * ZeroMQ transport for FClient over a PAIR socket. sendMessage only enqueues. doStart connects,
 * notifies listeners at once, and starts a loop that polls the queue and writes each message as
 * "<event>;<json>", the same framing the Netty handler parses.
 */
package com.os.falcon.network.client.socket.zeromq;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Queues;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.client.api.FClient;
import com.os.falcon.network.client.api.FClientConnectionListener;

import java.util.Queue;

import org.json.JSONObject;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class FClientZeroMQ extends FClient {

    private int port;

    private String host;

    ZMQ.Socket socket;

    /**
     * The queue is synchronized because send callers add to it while the sender loop polls it;
     * past ten million entries the oldest are evicted.
     */
    Queue<FMessage> queueMessages = Queues.synchronizedQueue(EvictingQueue.create(10000000));

    public FClientZeroMQ(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void doStart() throws Exception {
        ZContext context = new ZContext(1);
        socket = context.createSocket(ZMQ.PAIR);
        socket.setSendBufferSize(1024000000);
        socket.connect("tcp://" + host + ":" + port);
        for (FClientConnectionListener listener : getListeners()) {
            listener.onConnect(FClientZeroMQ.this);
        }
        // Sender loop: drains the outgoing queue onto the socket
        new Thread(() -> FZeroMQExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit and does not wait while the queue is empty, so it keeps one
                // pool thread busy.
                while (true) {
                    if (!queueMessages.isEmpty()) {
                        FMessage message = queueMessages.poll();
                        if (socket != null) {
                            socket.send(message.getEvent() + ";" + new JSONObject(message));
                        }
                    }
                }
            }
        })).start();
    }

    @Override
    public void sendMessage(FMessage message) {
        queueMessages.add(message);
    }
}
