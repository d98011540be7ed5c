package com.syvitro.playxpro.object;

/**
 * Answer of the Ureka ads routes (getads, getBannerPlayX, getKTVAds). No caller reads a field.
 */
public class UrekaAdsObject {
}
