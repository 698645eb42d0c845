/*
 * Stand-in for com.bytedance.retrofit2.PriorityLevel of the vendor HTTP library (no source or
 * artifact here): the scheduling priority of a request.
 */
package com.bytedance.retrofit2;

public enum PriorityLevel {
    LOW, NORMAL, HIGH, IMMEDIATE
}
