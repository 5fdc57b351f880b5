// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.iahb;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Keeps saved bids under a unique id that a later load's request params name. */
public class SmaatoSdkInAppBidding
{
    private static final Set<String> s_savedBids = new HashSet<>();

    /** A bid must be a non-empty JSON object. */
    public static String saveBid(InAppBid bid) throws InAppBiddingException
    {
        try
        {
            if (bid.json == null || new JSONObject(bid.json).length() == 0) { throw new InAppBiddingException("empty bid"); }
        }
        catch (JSONException exception)
        {
            throw new InAppBiddingException("malformed bid: " + exception.getMessage());
        }
        // Only the id is kept; the bid is dropped, where the SDK keeps it to render.
        String uniqueId = UUID.randomUUID().toString();
        s_savedBids.add(uniqueId);
        return uniqueId;
    }

    /** Takes the saved bid out, once. */
    public static boolean TakeBid(String uniqueId)
    {
        return uniqueId != null && s_savedBids.remove(uniqueId);
    }
}
