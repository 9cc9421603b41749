/*
 * Test handlers here are found by the same FAEvent scan as production ones, and the test checks
 * the registry FClientManager builds from them. Each Recorder subclass appends delivered messages
 * to a per-client queue in RECEIVED, and next drains that queue. FClientTest relies on this to see
 * what its clients received.
 */
package com.os.falcon.network.client.api;

import com.os.falcon.example.FExample.FText;
import com.os.falcon.example.FExample.FTextEvent;
import com.os.falcon.network.api.message.FAEvent;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.api.message.FPong;
import com.os.falcon.network.api.message.initsession.FCInitSessionEvent;
import com.os.falcon.network.api.message.initsession.FSCInitSession;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FClientManagerTest {

    // Test handlers, found like any other: they record what reaches each client
    private static final Map<FClient, BlockingQueue<FMessage>> RECEIVED = new ConcurrentHashMap<>();

    /**
     * Unannotated, so only its annotated subclasses are registered; each subclass fixes T so the
     * manager can read the message class from its superclass.
     */
    public static class Recorder<T> extends FCMessageEvent<T> {

        @Override
        public void onMessage(FClient client, T message) {
            RECEIVED.computeIfAbsent(client, key -> new LinkedBlockingQueue<>()).add((FMessage) message);
        }
    }

    /**
     * Priority 1 puts this recorder ahead of FTextEvent, which has the default 0.
     */
    @FAEvent(name = "example_text", priority = 1)
    public static class TextRecorder extends Recorder<FText> {
    }

    @FAEvent(name = "f_pong", priority = 1)
    public static class PongRecorder extends Recorder<FPong> {
    }

    @FAEvent(name = "f_sc_init_session")
    public static class InitSessionRecorder extends Recorder<FSCInitSession> {
    }

    /**
     * Waits up to five seconds per message and discards messages of other types. A queue holding
     * FSCInitSession then FText returns the FText for FText.class, and the init reply is gone.
     * null means nothing more came in time.
     */
    public static <T> T next(FClient client, Class<T> type) throws InterruptedException {
        BlockingQueue<FMessage> queue = RECEIVED.computeIfAbsent(client, key -> new LinkedBlockingQueue<>());
        for (FMessage message; (message = queue.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        return null;
    }

    private static List<Class<?>> handlers(String event) {
        // Only for events that have handlers, since get returns null for others.
        return FClientManager.getInstance().getActions().get(event).stream().<Class<?>>map(Object::getClass).toList();
    }

    @Test
    public void findsHandlersInPriorityOrderWithTheirMessageClasses() {
        assertEquals(List.of(FCInitSessionEvent.class, InitSessionRecorder.class), handlers("f_sc_init_session"));
        assertEquals(List.of(TextRecorder.class, FTextEvent.class), handlers("example_text"));
        assertEquals(FText.class, FClientManager.getInstance().getMessageClass("example_text"));
    }
}
