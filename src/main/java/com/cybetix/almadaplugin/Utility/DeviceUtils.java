/*
 * getDeviceIFA never reads its context, so that argument may be null, and every call returns the
 * same constant.
 */
package com.cybetix.almadaplugin.Utility;

import android.content.Context;

/**
 * Device identifiers. The advertising id (IFA) comes from Google Play services, which this build
 * does not include, so getDeviceIFA returns the all-zero id that Android reports when no
 * advertising id is available.
 */
public class DeviceUtils
{
    public static final String NO_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000";

    public static String getDeviceIFA(Context context)
    {
        return NO_ADVERTISING_ID;
    }
}
