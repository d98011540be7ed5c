// Stands in for the maker's socket library com.hanet.socket (no public artifact). A small stand-in
// written from its callers (dataMng/ClientConnectManager): only the members they use.
package com.hanet.socket.constants;

public interface IHanetSocketConstant {
    // HanetServer.getStatus()
    int SOCKET_STATUS_DISCONNECTED = 0;
    int SOCKET_STATUS_CONNECTED = 1;

    // UDP port the tablet listens on for the box's presence announcements
    int BROADCAST_PORT = 1990;
    long BROADCAST_INTERVAL_MS = 1000;
}
