// Stands in for the maker's socket library com.hanet.socket (no public artifact). A small stand-in
// written from its callers (dataMng/ClientConnectManager): only the members they use.
package com.hanet.socket.hanetinterface;

/**
 * Receives each "id:value" line a tablet sends, on the main thread.
 */
public interface IHanetMessageListener {
    void onMessage(int id, String value);
}
