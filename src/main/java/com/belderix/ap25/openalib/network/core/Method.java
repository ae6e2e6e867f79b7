/*
 * Request verbs; httpRequest sends GET parameters in the URL, others as JSON.
 */
package com.belderix.ap25.openalib.network.core;

public enum Method {

    GET, POST, PUT, DELETE
}
