package com.os.falcon.network.client.api;

import com.os.falcon.FTestHandlers;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.api.message.FCPongEvent;
import com.os.falcon.network.api.message.FPong;
import com.os.falcon.network.api.message.initsession.FCInitSessionEvent;
import com.os.falcon.network.api.message.initsession.FSCInitSession;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FClientManagerTest {

    private static List<Class<?>> handlers(String event) {
        return FClientManager.getInstance().getActions().get(event).stream()
                .map(FCMessageEvent::getClass).collect(Collectors.toList());
    }

    @Test
    public void findsHandlersInPriorityOrderWithTheirMessageClasses() {
        assertTrue(handlers("f_pong").containsAll(List.of(FCPongEvent.class, FTestHandlers.PongRecorder.class)));
        assertEquals(List.of(FCInitSessionEvent.class, FTestHandlers.InitSessionRecorder.class),
                handlers("f_sc_init_session"));
        assertEquals(List.of(FTestHandlers.EchoRecorder.class), handlers("t_echo"));
        FClientManager manager = FClientManager.getInstance();
        assertEquals(FPong.class, manager.getMessageClass("f_pong"));
        assertEquals(FSCInitSession.class, manager.getMessageClass("f_sc_init_session"));
        assertEquals(FTestHandlers.Echo.class, manager.getMessageClass("t_echo"));
    }
}
