package com.obvelin.tv.enums;

/**
 * Ad formats. OctipulseAd.getType also looks server names up with valueOf.
 */
public enum AdsType {
    BANNER, INTERSTITIAL, NATIVE, VAST
}
