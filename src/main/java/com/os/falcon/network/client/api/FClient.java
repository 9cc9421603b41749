/*
 * Transport-independent client core that numbers, keeps and replays outgoing messages and
 * dispatches incoming ones. start runs the subclass's doStart, then pings every pingPeriod seconds
 * through send. send stamps each message with the next client-to-server sequence and, when
 * keepMessage is on, keeps it in a bounded queue. Incoming messages trim that queue up to the
 * sequence they carry, then go to the handlers registered for their event. On channel activation
 * the client sends its session id, and the server's reply chooses between resetSession and
 * continueSession.
 */
package com.os.falcon.network.client.api;

import com.google.common.collect.EvictingQueue;
import com.os.falcon.net.sdk.api.util.LogUtil;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.api.message.FPing;
import com.os.falcon.network.api.message.initsession.FCSInitSession;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class FClient {

    private final ScheduledExecutorService scheduler
            = Executors.newScheduledThreadPool(1);

    private Set<FClientConnectionListener> listeners = new HashSet<>();

    private long maxCSSequence = 0;

    private long maxCSSequenceFromServer = 0;

    /**
     * Bounded queue: once it is full, adding a message drops the oldest kept message.
     */
    private Queue<FMessage> queueMessage = EvictingQueue.create(100000);

    private String sessionId = "";

    private int maxMessageToKeep = 0;

    private boolean autoReconnect = true;

    private boolean keepMessage = false;

    private boolean isConnected = false;

    /**
     * Seconds; it is read only in start, so set it before calling start.
     */
    private int pingPeriod = 5;

    public void addConnectionListener(FClientConnectionListener listener) {
        listeners.add(listener);
    }

    public Set<FClientConnectionListener> getListeners() {
        return listeners;
    }

    public void start() {
        try {
            doStart();
            // The first ping fires one period after doStart returns; if doStart throws, no ping is
            // scheduled and the error is only logged.
            scheduler.scheduleAtFixedRate(
                    () -> {
                        send(new FPing());
                    }, pingPeriod, pingPeriod, TimeUnit.SECONDS
            );
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
    }

    public abstract void doStart() throws Exception;

    public void send(FMessage message) {
        synchronized (this) {
            // The increment happens under the lock, so sequences are unique and ordered; the first
            // message after a reset gets 1.
            maxCSSequence++;
            message.setCsSequence(maxCSSequence);
            // Init-session messages are never kept, so continueSession never replays them.
            if (!(message instanceof FCSInitSession) && keepMessage) {
                queueMessage.add(message);
            }
            sendMessage(message);
        }
    }

    protected abstract void sendMessage(FMessage message);

    public void onChannelActive() {
        // The id is created once and reused on later connections, which lets the server recognise
        // a resumed session.
        if (sessionId == null || sessionId.length() == 0) {
            sessionId = UUID.randomUUID().toString();
        }
        send(new FCSInitSession(sessionId));
    }

    public void onDisconnected() {
        isConnected = false;
    }

    public synchronized void resetSession() {
        queueMessage.clear();
        maxCSSequence = 0;
        maxCSSequenceFromServer = 0;
    }

    public void onMessage(FMessage message) {
        // Drop kept messages up to the sequence the server has reached
        synchronized (this) {
            while (!queueMessage.isEmpty()) {
                FMessage mess = queueMessage.peek();
                // Example: with kept sequences 3, 4 and 5, an incoming sequence of 4 removes 3 and
                // 4 and leaves 5.
                if (mess.getCsSequence() > message.getCsSequence()) {
                    break;
                } else {
                    queueMessage.remove(mess);
                }
            }
        }
        maxCSSequenceFromServer = message.getCsSequence();
        if (FClientManager.getInstance().getActions().containsKey(message.getEvent())) {
            for (FCMessageEvent mEvent : FClientManager.getInstance().getActions().get(message.getEvent())) {
                mEvent.onMessage(this, message);
            }
        }
    }

    public synchronized void continueSession() {
        while (!queueMessage.isEmpty()) {
            // Replays go straight to sendMessage, not send, so they keep their original sequence
            // numbers and aren't queued again; pings are dropped.
            FMessage mess = queueMessage.poll();
            if (mess instanceof FPing) {
                continue;
            }
            sendMessage(mess);
        }
    }

    public void onConnected() {
        isConnected = true;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public boolean isKeepMessage() {
        return keepMessage;
    }

    public void setKeepMessage(boolean keepMessage) {
        this.keepMessage = keepMessage;
    }

    public void setMaxMessageToKeep(int maxMessageToKeep) {
        this.maxMessageToKeep = maxMessageToKeep;
        // Replacing the queue discards every message kept so far.
        queueMessage = EvictingQueue.create(maxMessageToKeep);
    }

    public void setPingPeriod(int pingPeriod) {
        this.pingPeriod = pingPeriod;
    }
}
