/*
 * Singleton logger that writes each message to logcat under the tag ALMADA, then passes it to the
 * optional delegate.
 */
package com.cybetix.almadaplugin.Utility;

import android.util.Log;

import com.cybetix.almadaplugin.Callbacks.IAlmadaLoggerDelegate;

/**
 * The plugin's log. Every line goes to logcat and, once the host has set one, to its delegate.
 */
public class AlmadaLogger
{
    private static AlmadaLogger s_instance;
    private IAlmadaLoggerDelegate m_loggerDelegate;

    public static AlmadaLogger GetInstance()
    {
        if (s_instance == null) { s_instance = new AlmadaLogger(); }
        return s_instance;
    }

    public void SetLoggerDelegate(IAlmadaLoggerDelegate loggerDelegate)
    {
        m_loggerDelegate = loggerDelegate;
    }

    public void Log(String message)
    {
        Log.d("ALMADA", message);

        // Read once into a local so the delegate cannot be cleared between the null check and the
        // call.
        IAlmadaLoggerDelegate loggerDelegate = m_loggerDelegate;
        if (loggerDelegate != null)
        {
            loggerDelegate.OnLogReceived(message);
        }
    }
}
