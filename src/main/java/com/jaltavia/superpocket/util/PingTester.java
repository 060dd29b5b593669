package com.jaltavia.superpocket.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Measures the round trip to a host with the system's ping, the given number of times.
 */
public class PingTester extends Thread {
    private final String host;
    private final int times;
    private volatile double currentPing;
    private volatile double averagePing;
    private volatile boolean finished;

    public PingTester(String host, int times) {
        this.host = host;
        this.times = times;
    }

    @Override
    public void run() {
        double total = 0;
        int replies = 0;
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(times), host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Each reply line ends in "time=12.3 ms".
            while ((line = reader.readLine()) != null) {
                int at = line.indexOf("time=");
                if (at >= 0) {
                    currentPing = Double.parseDouble(line.substring(at + 5).split(" ")[0]);
                    total += currentPing;
                    replies++;
                    averagePing = total / replies;
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException | NumberFormatException e) {
            e.printStackTrace();
        }
        finished = true;
    }

    /** The latest round trip in ms. */
    public double getCurrentPing() {
        return currentPing;
    }

    /** The mean round trip in ms; 0 when no reply came back. */
    public double getAveragePing() {
        return averagePing;
    }

    public boolean isFinished() {
        return finished;
    }
}
