package com.syvitro.playxpro.object;

/**
 * Answer of the Ureka /api/getluckydraw/ (UrekaAdsApi.getGiftStatus). No caller reads a field.
 */
public class GiftStatus {
}
