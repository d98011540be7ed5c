// Stands in for the maker's socket library com.hanet.socket (no public artifact). A small stand-in
// written from its callers (dataMng/ClientConnectManager): only the members they use.
package com.hanet.socket.server;

/**
 * Announces "boxName|message", where message is the box's connection status text.
 */
public class HostBroadcaster extends IPBroadcaster {
    private final String hostName;
    private volatile String message = "";

    public HostBroadcaster(String hostName) {
        this.hostName = hostName;
        setName("HostBroadcaster");
        setDaemon(true);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected String getBroadcastMessage() {
        return hostName + "|" + message;
    }
}
