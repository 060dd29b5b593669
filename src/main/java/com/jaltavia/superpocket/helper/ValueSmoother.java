/*
 * Moves a shared static value a fifth of the way toward each input, with the step raised to at
 * least 0.5 first: from 40, update(50) gives 42, and update(40.2) gives 40.1.
 */
package com.jaltavia.superpocket.helper;

public class ValueSmoother {
    public static float current = 40;
    private static float target = current;
    private static float threshold = 0.5f;
    private static float step = 0;

    public static void update(float num) {
        if (num > target) {
            step = num - target > threshold ? num - target : threshold;
        } else {
            step = num - target < -threshold ? num - target : -threshold;
        }
        current = target + (step * 0.2f);
        target = current;

    }
}
