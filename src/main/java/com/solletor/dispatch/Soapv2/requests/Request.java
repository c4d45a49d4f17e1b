package com.solletor.dispatch.Soapv2.requests;

import com.solletor.dispatch.Soapv2.HandleReqResTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of every soap request: the progress reported while a call runs, and cancellation.
 * Progress runs from 0 to 100 over HandleReqResTask.TIMEOUT_MS on a timer thread of its own (the
 * request may be sent from any thread); it reports 100 when the response arrives or the time is
 * up, and stops when the request is cancelled.
 */
public abstract class Request {
    private static final int TICK_MS = 1000;

    public interface IRequestTimerListener {
        void onProgressUpdate(int progress);
    }

    /** Set by cancelProgress; a cancelled request neither sends nor delivers its response. */
    protected volatile boolean isReqCancelled = false;
    private final IRequestTimerListener iTimerListener;
    private Timer timer;

    public Request(IRequestTimerListener listener) {
        iTimerListener = listener;
    }

    public abstract void sendRequest(String ns, String url);

    protected synchronized void startProgress() {
        // A second call, or a call after cancelProgress, starts no extra timer.
        if (isReqCancelled || timer != null)
            return;
        final long start = System.currentTimeMillis();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The value is capped at 100. If TIMEOUT_MS were 30000, then 15000 ms elapsed
                // would give 15000 * 100 / 30000 = 50.
                int progress = (int) Math.min(100, (System.currentTimeMillis() - start) * 100 / HandleReqResTask.TIMEOUT_MS);
                // At 100 only the caller that stops the timer reports. If finishProgress stopped
                // it first, this tick stays silent, so 100 is reported once.
                if (progress >= 100 && !stopTimer())
                    return;
                iTimerListener.onProgressUpdate(progress);
            }
        }, TICK_MS, TICK_MS);
    }

    protected void finishProgress() {
        // The value 100 is reported only if this call stopped the timer. After a cancel or a
        // timeout nothing is reported.
        if (stopTimer())
            iTimerListener.onProgressUpdate(100);
    }

    public void cancelProgress() {
        isReqCancelled = true;
        stopTimer();
    }

    private synchronized boolean stopTimer() {
        if (timer == null)
            return false;
        timer.cancel();
        timer = null;
        return true;
    }
}
