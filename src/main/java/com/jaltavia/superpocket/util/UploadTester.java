package com.jaltavia.superpocket.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Posts data of growing sizes to a server's upload script and times it.
 */
public class UploadTester extends SpeedTester {
    /** The posts' sizes in kB. */
    private static final int[] SIZES = {250, 500, 1000, 2000, 4000};

    private final String uploadUrl;

    public UploadTester(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void run() {
        byte[] chunk = new byte[16384];
        Arrays.fill(chunk, (byte) 'a');
        long start = System.currentTimeMillis();
        long total = 0;
        try {
            for (int size : SIZES) {
                int length = size * 1000;
                HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(length);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                long postStart = System.currentTimeMillis();
                try (OutputStream out = connection.getOutputStream()) {
                    // The form's one field, content1=aaa..., fills the whole length.
                    byte[] field = "content1=".getBytes("US-ASCII");
                    out.write(field);
                    int sent = field.length;
                    while (sent < length) {
                        int count = Math.min(chunk.length, length - sent);
                        out.write(chunk, 0, count);
                        sent += count;
                    }
                }
                try (InputStream in = connection.getInputStream()) {
                    while (in.read(chunk) != -1) {
                        // The answer only says how much arrived.
                    }
                    // The server answers once it has read the whole post, so this is its rate.
                    currentSpeed = mbps(length, System.currentTimeMillis() - postStart);
                } finally {
                    connection.disconnect();
                }
                total += length;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        averageSpeed = total == 0 ? 0 : mbps(total, System.currentTimeMillis() - start);
        finished = true;
    }
}
