/*
 * Socket.IO transport for FClient. doStart splits the URI into a server base and a path and builds
 * a fresh socket whose reconnection follows autoReconnect. It binds every registered handler to
 * its event name, forwards connect, error and disconnect to the connection listeners, and
 * connects. Incoming payloads are decoded with Jackson into the handler's declared message type
 * and handed to that handler directly, bypassing FClient.onMessage. Outgoing messages are emitted
 * under their event name as a JSON object.
 */
package com.os.falcon.network.client.socket.socketio;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.os.falcon.network.api.message.FCMessageEvent;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.client.api.FClient;
import com.os.falcon.network.client.api.FClientConnectionListener;
import com.os.falcon.network.client.api.FClientManager;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class FClientSocketIO extends FClient {

    private Socket socket;

    private String uri;

    public FClientSocketIO(String uri) {
        this.uri = uri;
    }

    @Override
    public void doStart() throws Exception {
        String contextPath = uri.substring(uri.lastIndexOf("/"));
        String baseUri = uri.substring(0, uri.lastIndexOf("/"));
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.path = contextPath;
        opts.reconnection = isAutoReconnect();
        // The transport order lists WebSocket before long polling.
        opts.transports = new String[]{"websocket", "polling"};
        socket = IO.socket(baseUri, opts);

        // One listener is added per handler, so an event with two handlers decodes its payload
        // twice.
        for (String event : FClientManager.getInstance().getActions().keySet()) {
            for (FCMessageEvent mEvent : FClientManager.getInstance().getActions().get(event)) {
                socket.on(event, (Object... os) -> {
                    // Deserialize into the message type declared by the event handler
                    Type genericSuperClass = mEvent.getClass().getGenericSuperclass();
                    // Only handlers whose direct superclass is FCMessageEvent with a concrete type
                    // argument are served; FCPongEvent, for instance, decodes into FPong.
                    if (genericSuperClass instanceof ParameterizedType) {
                        Type[] genericTypes = ((ParameterizedType) genericSuperClass).getActualTypeArguments();
                        Class scMessageClass = (Class) genericTypes[0];
                        ObjectMapper objectMapper = new ObjectMapper();
                        Object message;
                        try {
                            // A payload Jackson can't map is skipped without any log or callback.
                            message = objectMapper.readValue(os[0].toString(), scMessageClass);
                            mEvent.onMessage(this, message);
                        } catch (IOException ex) {
                        }
                    }
                });
            }
        }

        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... os) {
                if (!getListeners().isEmpty()) {
                    for (FClientConnectionListener listener : getListeners()) {
                        listener.onConnect(FClientSocketIO.this);
                    }
                }
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... os) {
                if (!getListeners().isEmpty()) {
                    for (FClientConnectionListener listener : getListeners()) {
                        listener.onError(FClientSocketIO.this);
                    }
                }
            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... os) {
                if (!getListeners().isEmpty()) {
                    for (FClientConnectionListener listener : getListeners()) {
                        listener.onDisconnect(FClientSocketIO.this);
                    }
                }
            }
        });
        socket.connect();
    }

    @Override
    public void sendMessage(FMessage message) {
        // org.json builds the object from the message's public getters.
        socket.emit(message.getEvent(), new JSONObject(message));
    }
}
