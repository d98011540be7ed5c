package com.syvitro.playxpro.object;

/**
 * Answer of the Ureka /api/getVideo/ (UrekaAdsApi.getInfoVideoAds). No caller reads a field.
 */
public class VideoAds {
}
