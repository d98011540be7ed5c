package com.syvitro.playxpro.object;

/**
 * One item of /ads/media (MyApiV2.getLinkMediaAds). No caller reads a field.
 */
public class MediaAdsObject {
}
