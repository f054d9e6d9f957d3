// Stand-in for the Facebook SDK: the HTTP methods a Graph request can be sent with.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
