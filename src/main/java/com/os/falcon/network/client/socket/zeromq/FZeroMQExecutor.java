/*
 * Shared static pool of 20 threads; each ZeroMQ sender loop holds one of them.
 */
package com.os.falcon.network.client.socket.zeromq;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FZeroMQExecutor {

    private static ExecutorService executor = Executors.newFixedThreadPool(20);

    public static void execute(Runnable r) {
        executor.execute(r);
    }
}
