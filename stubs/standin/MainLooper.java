// Shared by the vendor SDK stand-ins in stubs/: they post their callbacks to the main looper, as
// the real SDKs do. Not part of any SDK.
package standin;

import android.os.Handler;
import android.os.Looper;

public final class MainLooper
{
    private MainLooper() { }

    /** Posts each step in turn, so they run in this order. */
    public static void Post(Runnable... steps)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable step : steps) { handler.post(step); }
    }

    public static boolean Filled(String id)
    {
        return id != null && !id.isEmpty();
    }
}
