/*
 * Keeps at most one pending Runnable per key and guards the map with the instance lock, so Start
 * and Stop can be called from any thread while the runs fire on the main looper.
 */
package com.cybetix.almadaplugin.Utility;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed runs on the main looper, each under a key. Starting a key again replaces its earlier
 * run, and stopping a key cancels its run if it has not fired yet.
 */
public class TimeBasedProcessHandler
{
    public interface ITimeOutComplete
    {
        void onSuccess();
    }

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> m_processes = new HashMap<>();

    public synchronized void Start(final String key, float seconds, final ITimeOutComplete callback)
    {
        Stop(key);

        Runnable process = new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (TimeBasedProcessHandler.this)
                {
                    // A run that was replaced or stopped after it left the queue finds another
                    // entry or none, and does nothing.
                    if (m_processes.get(key) != this) { return; }
                    m_processes.remove(key);
                }
                // Called outside the lock, so other threads are not held up while the callback
                // runs.
                callback.onSuccess();
            }
        };

        m_processes.put(key, process);
        // seconds becomes whole milliseconds, truncated: 2.5 gives 2500, and 0.0015 gives 1.
        m_handler.postDelayed(process, (long) (seconds * 1000));
    }

    public synchronized void Stop(String key)
    {
        Runnable process = m_processes.remove(key);
        if (process != null)
        {
            m_handler.removeCallbacks(process);
        }
    }
}
