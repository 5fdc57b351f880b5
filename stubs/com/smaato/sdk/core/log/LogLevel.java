// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.core.log;

public enum LogLevel
{
    DEBUG
}
