/*
 * Wraps one SLF4J logger named "falcon" in static helpers; error logs the exception's toString as
 * the message, with its stack trace.
 */
package com.os.falcon.net.sdk.api.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger("falcon");

    public static void debug(String message) {
        LOGGER.debug(message);
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void error(Exception ex) {
        LOGGER.error(ex.toString(), ex);
    }
}
