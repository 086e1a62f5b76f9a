/*
 * Counts elapsed milliseconds on a background thread and calls back once the count reaches
 * maxTimeMs, optionally restarting the count to repeat. startTracking spawns the thread that runs
 * run(), which polls the wall clock every 50 ms. Pause and resume only set volatile flags the loop
 * reads, while stop sets one and briefly waits. The timeExpired callback runs on the tracker
 * thread, not the caller's.
 */
package com.lanleria.common.common;

public class SimpleTimeTracker implements Runnable {

    public enum TrackerStatuses {

        Stop,
        Running,
        Paused,
        Expired;
    }

    public interface ISimpleTimeTracker {

        public void timeExpired();
    }

    private ISimpleTimeTracker parent;
    /**
     * A negative value means the count never expires.
     */
    public long maxTimeMs;
    private boolean loop;

    public TrackerStatuses status;

    /**
     * Written by both the tracker thread and callers of setCurrentTimeMs and addTimeMs; negative
     * results are clamped to 0.
     */
    private volatile long currentTimeMs;
    private volatile boolean requestStop;
    private volatile boolean requestPause;
    private Thread trackingThread;
    private long lastUpdateTime;

    public SimpleTimeTracker(final ISimpleTimeTracker parent, final long maxTimeMs) {
        this(parent, maxTimeMs, false);
    }

    public SimpleTimeTracker(final ISimpleTimeTracker parent, final long maxTimeMs, final boolean loop) {

        this.parent = parent;
        this.maxTimeMs = maxTimeMs;
        this.loop = loop;

        this.status = TrackerStatuses.Stop;
        this.currentTimeMs = 0L;
        this.requestStop = false;
        this.requestPause = false;
    }

    public long getCurrentTimeMs() {
        return this.currentTimeMs;
    }

    public void setCurrentTimeMs(final long ms) {

        this.currentTimeMs = ms;

        if (this.currentTimeMs < 0) {
            this.currentTimeMs = 0;
        }
    }

    public void addTimeMs(final long ms) {

        this.currentTimeMs += ms;

        if (this.currentTimeMs < 0) {
            this.currentTimeMs = 0;
        }
    }

    /**
     * Starts tracking.
     */
    public void startTracking() {

        // reset
        this.currentTimeMs = 0L;
        this.status = TrackerStatuses.Running;

        // stop previous thread if tracking early
        try {

            // On the first call trackingThread is still null, so this throws into the empty catch
            // and no join happens.
            if (this.trackingThread.isAlive()) {

                this.requestStop = true;
                this.trackingThread.join(200);
            }

        } catch (final Exception e) {}

        // spawn tracker thread
        this.lastUpdateTime = 0;
        // With lastUpdateTime at zero, the new thread's first tick only records a baseline, so no
        // stale gap is added.
        this.requestStop = false;
        
        this.trackingThread = new Thread(this);
        this.trackingThread.start();
    }

    /**
     * Pauses tracking.
     */
    public void pauseTracking() {

        this.status = TrackerStatuses.Paused;
        this.requestPause = true;
    }

    /**
     * Resumes tracking.
     */
    public void resumeTracking() {

        this.status = TrackerStatuses.Running;
        this.requestPause = false;
    }

    /**
     * Stops tracking.
     */
    public void stopTracking() {

        this.status = TrackerStatuses.Stop;
        this.requestStop = true;

        // stop tracker thread
        try {

            if (this.trackingThread.isAlive()) {
                // Waits at most 200 ms, four poll intervals, for the loop to see requestStop and
                // exit.
                this.trackingThread.join(200);
            }

        } catch (final Exception e) {}
    }

    /**
     * Tracks the time.
     */
    @Override
    public void run() {

        long thisUpdateTime;
        long deltaMs;

        while (true) {

            while (!this.requestStop && (this.maxTimeMs < 0 || this.currentTimeMs < this.maxTimeMs)) {

            	thisUpdateTime = System.currentTimeMillis();
            	
            	// Time passing while paused still advances lastUpdateTime, so it is dropped rather
            	// than counted on resume. Example: ticks at 1000, 1050 and 1100 ms add 50 each,
            	// and expiry is seen on the first check at or past maxTimeMs, up to one poll late.
            	if (this.lastUpdateTime > 0) {
            		deltaMs = thisUpdateTime - this.lastUpdateTime;
            		this.lastUpdateTime = thisUpdateTime;
            		
            		if (!this.requestPause) {
    	                this.currentTimeMs += deltaMs;
    	            }
            	} else {
            		this.lastUpdateTime = thisUpdateTime;
            	}
            	
                try {
                    Thread.sleep(50);
                } catch (final InterruptedException e) {}
            }

            // A stop request exits without marking Expired or calling the parent.
            if (this.requestStop) {
                break;
            }

            this.status = TrackerStatuses.Expired;

            if (this.parent != null) {
                this.parent.timeExpired();
            }

            if (!this.loop) {
                break;
            }

            // restart the countdown when looping
            this.currentTimeMs = 0;
            this.status = TrackerStatuses.Running;
        }

        // Cleared on exit so the next start begins unpaused and not stopped.
        this.requestStop = false;
        this.requestPause = false;
    }
}
