/*
 * Netty TCP transport for FClient. doStart builds a pipeline that cuts incoming bytes at
 * FDelimiters.DELIMITERS into frames of at most 1 MiB and converts between UTF-8 bytes and
 * strings. The pipeline passes frames and channel events to FNettyClientHandler together with this
 * client. sendMessage writes each message as one such frame.
 */
package com.os.falcon.network.client.socket.netty;

import com.os.falcon.network.api.message.FMessage;
import com.os.falcon.network.client.api.FClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import org.json.JSONObject;

public class FClientNetty extends FClient {

    // One thread: a reconnect from channelInactive runs on it and must not wait for itself
    private final EventLoopGroup group = new NioEventLoopGroup(1);

    String host;

    int port;

    /**
     * Package-visible and not assigned in this class; sendMessage drops messages while it is null.
     */
    ChannelHandlerContext channel;

    public FClientNetty(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void doStart() throws Exception {
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(
                                new DelimiterBasedFrameDecoder(1024 * 1024,
                                        Unpooled.copiedBuffer(FDelimiters.DELIMITERS, CharsetUtil.UTF_8)),
                                new StringDecoder(CharsetUtil.UTF_8),
                                new StringEncoder(CharsetUtil.UTF_8),
                                new FNettyClientHandler(FClientNetty.this));
                    }
                });
        ChannelFuture future = bootstrap.connect(host, port);
        // When doStart runs on the event loop itself, as a reconnect does, sync would throw
        // Netty's BlockingOperationException, so it waits for the connect only from other threads.
        if (!future.channel().eventLoop().inEventLoop()) {
            future.sync();
        }
    }

    @Override
    protected void sendMessage(FMessage message) {
        if (channel != null) {
            // Frame layout is event, semicolon, the getter properties as JSON, then the delimiter:
            // FText("hi") numbered 1 gives
            // example_text;{"csSequence":1,"event":"example_text","text":"hi"}, with keys in any
            // order.
            channel.writeAndFlush(message.getEvent() + ";" + new JSONObject(message) + FDelimiters.DELIMITERS);
        }
    }
}
