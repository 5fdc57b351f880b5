// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.unity3d.ironsourceads;

import java.util.List;

public class InitRequest
{
    public static class Builder
    {
        /**
         * The app key is dropped here, while ironSource initialises with it.
         */
        public Builder(String appKey) { }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) { return this; }

        public InitRequest build() { return new InitRequest(); }
    }

    private InitRequest() { }
}
