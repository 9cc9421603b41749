/*
 * Holds one constant, the package prefix named for scanning.
 */
package com.os.falcon.network.client.api;

public class FCConstants {

    public static final String PACKAGE_TO_SCAN = "com.os";

}
