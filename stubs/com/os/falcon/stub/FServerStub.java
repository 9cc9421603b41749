// Stand-in for the Falcon game server, which is not rebuilt here: just enough TCP, Socket.IO and
// ZeroMQ for the client's tests and example. Run: FServerStub [tcpPort socketIOPort zeroMQPort]
package com.os.falcon.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.os.falcon.network.client.socket.netty.FDelimiters;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class FServerStub {

    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private final Map<String, Long> sessions = new ConcurrentHashMap<>();

    private final ChannelGroup connections = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    public SocketIOServer socketIO;

    public static void main(String[] args) throws Exception {
        FServerStub server = new FServerStub();
        int[] ports = {9000, 9092, 5555};
        for (int i = 0; i < args.length; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        server.startTcp(ports[0]);
        server.startSocketIO(ports[1]);
        server.startZeroMQ(ports[2]);
    }

    private void print(String line) {
        System.out.println("[stub] " + line);
        received.add(line);
    }

    public void startTcp(int port) throws InterruptedException {
        new ServerBootstrap().group(new NioEventLoopGroup()).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        connections.add(ch);
                        ch.pipeline().addLast(new DelimiterBasedFrameDecoder(1024 * 1024,
                                Unpooled.copiedBuffer(FDelimiters.DELIMITERS, CharsetUtil.UTF_8)),
                                new StringDecoder(CharsetUtil.UTF_8), new StringEncoder(CharsetUtil.UTF_8),
                                new TcpSession());
                    }
                }).bind(port).sync();
        print("TCP on " + port);
    }

    private class TcpSession extends SimpleChannelInboundHandler<String> {

        private String sessionId;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String frame) {
            print("TCP " + frame);
            String event = frame.substring(0, frame.indexOf(';'));
            JSONObject json = new JSONObject(frame.substring(frame.indexOf(';') + 1));
            if (event.equals("f_cs_init_session")) {
                sessionId = json.getString("sessionId");
                Long last = sessions.putIfAbsent(sessionId, 0L);
                frame = "f_sc_init_session;" + new JSONObject().put("state", last == null ? 0 : 1)
                        .put("csSequence", last == null ? 0 : last);
            } else if (event.equals("f_ping")) {
                frame = "f_pong;" + new JSONObject().put("csSequence", json.getLong("csSequence"));
            } else {
                sessions.put(sessionId, json.getLong("csSequence"));
            }
            ctx.writeAndFlush(frame + FDelimiters.DELIMITERS);
        }
    }

    public void dropConnections() {
        connections.close().awaitUninterruptibly();
    }

    public void startSocketIO(int port) {
        Configuration config = new Configuration();
        config.setPort(port);
        socketIO = new SocketIOServer(config);
        socketIO.addConnectListener(client -> print("Socket.IO connect " + client.getSessionId()));
        socketIO.addDisconnectListener(client -> print("Socket.IO disconnect " + client.getSessionId()));
        socketIO.addEventListener("f_ping", Map.class, (client, ping, ack) -> {
            print("Socket.IO f_ping " + ping);
            client.sendEvent("f_pong", Map.of("csSequence", ping.get("csSequence")));
        });
        socketIO.start();
        print("Socket.IO on " + port);
    }

    public void startZeroMQ(int port) {
        ZMQ.Socket socket = new ZContext().createSocket(SocketType.PAIR);
        socket.bind("tcp://*:" + port);
        new Thread(() -> {
            while (true) {
                print("ZeroMQ " + socket.recvStr());
            }
        }).start();
        print("ZeroMQ on " + port);
    }
}
