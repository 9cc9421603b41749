/*
 * Netty inbound handler that ties one channel to an FClientNetty. Activation stores the context on
 * the client and starts the session handshake. When the channel goes inactive, the handler marks
 * the client disconnected, notifies listeners and, with auto-reconnect on, calls doStart again.
 * Each incoming string frame is split into an event name and JSON, decoded into the class
 * registered for that event, and passed to the client's onMessage.
 */
package com.os.falcon.network.client.socket.netty;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.os.falcon.net.sdk.api.util.LogUtil;
import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.client.api.FClientConnectionListener;
import com.os.falcon.network.client.api.FClientManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class FNettyClientHandler extends SimpleChannelInboundHandler<String> {

    private FClientNetty client;

    public FNettyClientHandler(FClientNetty client) {
        this.client = client;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        LogUtil.info("Disconnected!!!");
        client.onDisconnected();
        for (FClientConnectionListener listener : client.getListeners()) {
            listener.onDisconnect(client);
        }
        if (client.isAutoReconnect()) {
            client.doStart();
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        LogUtil.info("Connected to " + client.host + ":" + client.port);
        // The context is stored before onChannelActive, which sends the init-session message at
        // once.
        client.channel = ctx;
        client.onChannelActive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any failure, including a frame without ';', closes the channel, which leads to
        // channelInactive and possibly a reconnect.
        ctx.close();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String content) throws Exception {
        // Frame format: "<event>;<json>"
        int separatorIndex = content.indexOf(";");
        // The frame splits at the first ';', so the JSON may contain more of them: "f_pong;{}"
        // gives event f_pong and JSON {}.
        String event = content.substring(0, separatorIndex);
        String jsonContent = content.substring(separatorIndex + 1);
        Class cls = FClientManager.getInstance().getMessageClass(event);
        // Frames for events with no registered class are dropped silently.
        if (cls != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            Object message = objectMapper.readValue(jsonContent, cls);
            client.onMessage((FMessage) message);
        }
    }
}
