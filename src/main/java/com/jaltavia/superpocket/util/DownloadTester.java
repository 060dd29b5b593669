/*
 * Downloads six test images, smallest first, from one folder on its own thread. The current speed
 * is updated after each read, and the average is taken at the end over all bytes and the whole
 * elapsed time. An IOException stops the remaining downloads, but finished is still set and the
 * average covers what arrived.
 */
package com.jaltavia.superpocket.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the speed-test service's test images from a server's folder and times them.
 */
public class DownloadTester extends SpeedTester {
    /** The images' sizes in pixels, as the service names them: random350x350.jpg and so on. */
    private static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000};

    private final String folderUrl;

    public DownloadTester(String folderUrl) {
        this.folderUrl = folderUrl;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[16384];
        // The clock starts before the first connection, so the average includes connection setup.
        long start = System.currentTimeMillis();
        long total = 0;
        try {
            for (int size : SIZES) {
                HttpURLConnection connection = (HttpURLConnection) new URL(folderUrl + "random" + size + "x" + size + ".jpg").openConnection();
                long fileStart = System.currentTimeMillis();
                long fileBytes = 0;
                try (InputStream in = connection.getInputStream()) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        fileBytes += read;
                        // The current speed is per file. For example, 16384 bytes in 100 ms gives
                        // 16384 * 8 / 1000 / 100 ≈ 1.31 Mbps.
                        currentSpeed = mbps(fileBytes, System.currentTimeMillis() - fileStart);
                    }
                } finally {
                    connection.disconnect();
                }
                total += fileBytes;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no bytes received the average is 0, not a speed over an empty transfer.
        averageSpeed = total == 0 ? 0 : mbps(total, System.currentTimeMillis() - start);
        finished = true;
    }
}
