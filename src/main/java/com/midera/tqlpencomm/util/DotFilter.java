package com.midera.tqlpencomm.util;

/**
 * Moving arithmetic mean over the last few values of one coordinate, used to smooth dot type 18
 * strokes. Init_Queue empties it at each pen down.
 */
public class DotFilter {
    private static final int SIZE = 5;
    private final float[] values = new float[SIZE];
    private int count;
    private int next;

    public void Init_Queue() {
        count = 0;
        next = 0;
    }

    public void Add_Queue(float value) {
        values[next] = value;
        next = (next + 1) % SIZE;
        if (count < SIZE) {
            count++;
        }
    }

    /**
     * The mean of the values held; 0 while empty.
     */
    public float Smoothing_arithmetic_mean_FILTER() {
        if (count == 0) {
            return 0;
        }
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += values[i];
        }
        return sum / count;
    }
}
