// Stand-in for Amazon GameCircle: the answer to a request. The project reads none of the answers'
// data, so they carry none.
package com.amazon.ags.api;

public class RequestResponse {
}
