/*
 * Callback that receives one log message as a plain string.
 */
package com.cybetix.almadaplugin.Callbacks;

public interface IAlmadaLoggerDelegate
{
    void OnLogReceived(String logMessage);
}
