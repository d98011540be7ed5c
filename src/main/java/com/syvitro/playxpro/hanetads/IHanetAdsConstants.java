package com.syvitro.playxpro.hanetads;

/**
 * Shared by the ads classes. HanetAdsJsonParsingUtils and HanetAdsManager only implement it and
 * name none of its constants.
 */
public interface IHanetAdsConstants {
}
