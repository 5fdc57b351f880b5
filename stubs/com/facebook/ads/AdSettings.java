// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings
{
    /**
     * All three are ignored here; the SDK applies them.
     */
    public static void setDataProcessingOptions(String[] options, int country, int state) { }
    public static void setDebugBuild(boolean debugBuild) { }
    public static void addTestDevices(Collection<String> deviceIds) { }
}
