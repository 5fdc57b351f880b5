// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.core.ad;

public class AdRequestParams
{
    public static class Builder
    {
        private String ubUniqueId;

        public Builder setUBUniqueId(String ubUniqueId) { this.ubUniqueId = ubUniqueId; return this; }
        public AdRequestParams build() { return new AdRequestParams(ubUniqueId); }
    }

    private final String ubUniqueId;

    private AdRequestParams(String ubUniqueId) { this.ubUniqueId = ubUniqueId; }

    public static Builder builder() { return new Builder(); }

    public String getUBUniqueId() { return ubUniqueId; }
}
