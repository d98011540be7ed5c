package com.syvitro.playxpro.dataMng;

import com.syvitro.shell.Shell;

import java.util.List;

/**
 * The box's Ethernet interface, driven through the root shell. Blocking: call off the main thread.
 */
public class WifiDataManager {
    private static final String ETH_INTERFACE = "eth0";
    // IFF_UP in the interface flags
    private static final int FLAG_UP = 0x1;

    // True when eth0 is up (administratively, with or without a cable)
    public static boolean isEthOn() {
        List<String> output = Shell.SU.run("cat /sys/class/net/" + ETH_INTERFACE + "/flags");
        if (output == null || output.isEmpty()) {
            return false;
        }
        try {
            return (Integer.decode(output.get(0).trim()) & FLAG_UP) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Brings eth0 up or down; true when it ends in the asked state
    public static boolean turnEthOnOrOff(boolean on) {
        return Shell.SU.run("ifconfig " + ETH_INTERFACE + (on ? " up" : " down")) != null && isEthOn() == on;
    }
}
