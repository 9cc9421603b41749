package com.os.falcon;

import com.os.falcon.network.api.message.FAEvent;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.api.message.FPong;
import com.os.falcon.network.api.message.initsession.FSCInitSession;
import com.os.falcon.network.client.api.FClient;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test handlers found by FClientManager: they record what reaches each client. */
public class FTestHandlers {

    static final Map<FClient, BlockingQueue<FMessage>> RECEIVED = new ConcurrentHashMap<>();

    public static class Echo extends FMessage {

        private String text;

        public Echo() {
            super("t_echo");
        }

        public Echo(String text) {
            this();
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class Recorder<T> extends FCMessageEvent<T> {

        @Override
        public void onMessage(FClient client, T message) {
            RECEIVED.computeIfAbsent(client, key -> new LinkedBlockingQueue<>()).add((FMessage) message);
        }
    }

    @FAEvent(name = "t_echo")
    public static class EchoRecorder extends Recorder<Echo> {
    }

    @FAEvent(name = "f_pong")
    public static class PongRecorder extends Recorder<FPong> {
    }

    @FAEvent(name = "f_sc_init_session")
    public static class InitSessionRecorder extends Recorder<FSCInitSession> {
    }

    /** The next message of this type that reached the client, or null after 5 s. */
    public static <T> T next(FClient client, Class<T> type) throws InterruptedException {
        BlockingQueue<FMessage> queue = RECEIVED.computeIfAbsent(client, key -> new LinkedBlockingQueue<>());
        for (FMessage message; (message = queue.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        return null;
    }
}
