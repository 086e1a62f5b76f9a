/*
 * Countdown driven by clock readings the caller supplies: start records the start time and limit,
 * and each update recomputes the time left until it reaches zero.
 */
package com.lanleria.common.common;

public class SimpleTimer {

    private long startTimeMs;
    private long maxTimeMs;
    private long remainingTimeMs;

    public boolean isStarted;
    public boolean isExpired;

    public SimpleTimer() {
    }

    public void stop() {

        this.isExpired = false;
        this.isStarted = false;
    }

    public void start(final long startTimeMs, final long maxTimeMs) {

        this.startTimeMs = startTimeMs;
        this.maxTimeMs = maxTimeMs;

        this.remainingTimeMs = maxTimeMs;

        this.isExpired = false;
        this.isStarted = true;
    }

    public void update(final long currentTimeMs) {

        // Once expired, updates change nothing until start is called again.
        if (this.isStarted && !this.isExpired) {

            final long elapsedTimeMs = currentTimeMs - this.startTimeMs;
            this.remainingTimeMs = this.maxTimeMs - elapsedTimeMs;

            if (this.remainingTimeMs <= 0) {

                this.remainingTimeMs = 0;
                this.isExpired = true;
            }
        }
    }

    public int getRemainingSeconds() {

        // Rounds half up: 1499 ms gives 1, 1500 ms gives 2.
        return (int) Math.round(this.remainingTimeMs / 1000.0);
    }

}
