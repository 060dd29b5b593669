package com.jaltavia.superpocket.util;

/**
 * What the download and upload tests share: the speed now, over the whole test, and whether it is
 * done.
 */
abstract class SpeedTester extends Thread {
    volatile double currentSpeed;
    volatile double averageSpeed;
    volatile boolean finished;

    /** Mbps for bytes in ms; a time below the clock's 1 ms counts as 1 ms. */
    static double mbps(long bytes, long millis) {
        return bytes * 8 / 1000.0 / Math.max(millis, 1);
    }

    /** Mbps of the transfer under way. */
    public double getCurrentSpeed() {
        return currentSpeed;
    }

    /** Mbps over the whole test; 0 when nothing was transferred. */
    public double getAverageSpeed() {
        return averageSpeed;
    }

    public boolean isFinished() {
        return finished;
    }
}
