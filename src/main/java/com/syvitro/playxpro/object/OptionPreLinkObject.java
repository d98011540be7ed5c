package com.syvitro.playxpro.object;

/**
 * Pre-link option holder (TotalDataManager.setOptionPreObject, DataOffline); no caller reads a field.
 */
public class OptionPreLinkObject {
}
