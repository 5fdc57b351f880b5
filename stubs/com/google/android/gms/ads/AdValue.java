// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

/** What one impression paid, in micros of a dollar. */
public class AdValue
{
    private final long valueMicros;

    AdValue(long valueMicros) { this.valueMicros = valueMicros; }

    public long getValueMicros() { return valueMicros; }

    /**
     * The request's AdMob "rusd" floor is an eCPM in cents; an impression at that floor pays
     * rusd / 100 / 1000 dollars, that is rusd * 10 micros. A request without a floor pays 0.
     */
    public static AdValue PaidFor(AdRequest request)
    {
        // The real AdValue carries the revenue the SDK reports, with currency and precision, not a
        // floor-derived value.
        android.os.Bundle extras = request.getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class);
        String floor = extras == null ? null : extras.getString("rusd");
        return new AdValue(floor == null ? 0 : Long.parseLong(floor) * 10);
    }
}
