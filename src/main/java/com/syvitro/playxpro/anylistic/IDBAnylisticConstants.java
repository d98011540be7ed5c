/*
 * Group and event names a group event is stored and tracked under.
 */
package com.syvitro.playxpro.anylistic;

public interface IDBAnylisticConstants {

    // HanetAnylisticManager.logEventGroupStartStop(group, event)
    String GROUP_HEARTBEAT = "GROUP_HEARTBEAT";
    String EVENT_APP_START = "EVENT_APP_START";
}
