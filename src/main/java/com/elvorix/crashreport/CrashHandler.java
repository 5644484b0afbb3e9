/*
 * Forwards each uncaught exception it receives, with its thread, to CrashReporter's crash
 * handling.
 */
package com.elvorix.crashreport;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    CrashReporter.handleCrash(t, e);
  }
}
