/*
 * Stand-in for com.bytedance.ttnet.http.RequestContext of the vendor network library TTNet (no
 * source or artifact here): where a request sits in its series of tries.
 */
package com.bytedance.ttnet.http;

public class RequestContext {
    /** The try of the request, from 1; 0 when unknown. */
    public int index;
    /** Which of the request's hosts was used, from 1; 0 when unknown. */
    public int httpIndex;
}
