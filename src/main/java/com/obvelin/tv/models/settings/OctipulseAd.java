/*
 * Maps an ad definition from JSON and derives its AdsType from the adType and provider strings.
 * Known spellings are checked first, then the enum name.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.enums.AdsType;

import java.io.Serializable;

public class OctipulseAd implements Serializable {
    @SerializedName("mediaUrl")
    public String mediaUrl;
    @SerializedName("AdType")
    public String adType;
    @SerializedName("AdId")
    public String adId;
    @SerializedName("Size")
    public String adSize;
    @SerializedName("Frequency")
    public int frequency;
    @SerializedName("Provider")
    public String provider;
    @SerializedName("VideoUnits")
    public String VideoUnits;

    public AdsType getType() {
        try {
            // Interstitial and banner take their shortcut only when the provider is "dfp";
            // otherwise they drop to valueOf, where "native-video" becomes NATIVE_VIDEO for the
            // lookup.
            if (adType.equalsIgnoreCase(AdsType.INTERSTITIAL.name()) && provider.equalsIgnoreCase("dfp"))
                return AdsType.INTERSTITIAL;
            else if (adType.equalsIgnoreCase(AdsType.NATIVE.name()))
                return AdsType.NATIVE;
            else if (adType.equalsIgnoreCase(AdsType.VAST.name()) || adType.equalsIgnoreCase("mvast"))
                return AdsType.VAST;
            else if ((adType.equalsIgnoreCase(AdsType.BANNER.name()) || adType.equalsIgnoreCase("mobileBanner")) && provider.equalsIgnoreCase("dfp"))
                return AdsType.BANNER;
            else
                return AdsType.valueOf(adType.replaceAll("-", "_").toUpperCase());
        } catch (Exception e) {
            // A null field that gets dereferenced, or a name with no matching constant, ends here
            // as BANNER.
            return AdsType.BANNER;
        }
    }
}
