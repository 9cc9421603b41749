/*
 * Declares an empty class with no fields or methods.
 */
package com.os.falcon.network.client.api;

public class FClientException {
}
