/*
 * Declares a single delimiter string constant for the Netty transport package.
 */
package com.os.falcon.network.client.socket.netty;

public class FDelimiters {

    public static final String DELIMITERS = "}{][\nxx07082012|||";

}
