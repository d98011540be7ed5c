package com.syvitro.playxpro.object;

/**
 * Answer of /hanet/tracking (MyApiV2.trackingLog). No caller reads a field.
 */
public class TrackingLog {
}
