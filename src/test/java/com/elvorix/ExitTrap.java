/*
 * Lets tests watch System.exit. install() clears earlier statuses and sets this manager. checkExit
 * records the status, then throws, so the calling thread unwinds and the JVM keeps running. Every
 * other permission check passes, and remove() unsets the manager.
 */
package com.elvorix;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: System.exit records its status and throws a SecurityException instead of ending the JVM. */
final class ExitTrap extends SecurityManager {
    /**
     * Copy-on-write, because exits can be recorded from threads other than the test's.
     */
    static final List<Integer> statuses = new CopyOnWriteArrayList<>();

    static void install() {
        statuses.clear();
        System.setSecurityManager(new ExitTrap());
    }

    static void remove() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        statuses.add(status);
        throw new SecurityException("System.exit(" + status + ")");
    }
}
