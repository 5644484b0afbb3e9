/*
 * Holds a volatile ready flag so a write by one thread is seen by other threads.
 */
package com.elvorix.crashreport;

public final class ReportFlag {
    public volatile boolean ready = false;
}
