// Stand-in for Facebook SDK 3.x HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
