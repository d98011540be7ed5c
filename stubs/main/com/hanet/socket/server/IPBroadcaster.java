// Stands in for the maker's socket library com.hanet.socket (no public artifact). A small stand-in
// written from its callers (dataMng/ClientConnectManager): only the members they use.
package com.hanet.socket.server;

import android.os.Handler;
import android.os.Looper;

import com.hanet.socket.constants.IHanetSocketConstant;
import com.syvitro.utils.ApplicationUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Announces the box on its subnet: a UDP datagram to x.y.z.255 of the box's own address (as the
 * app reads it from WifiManager) every BROADCAST_INTERVAL_MS, until stopRunning(). A failure ends
 * the thread and is reported to the listener on the main thread.
 */
public abstract class IPBroadcaster extends Thread implements IHanetSocketConstant {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BroadcasterListener broadcasterListener;
    private volatile boolean running = true;
    private volatile DatagramSocket socket;

    public interface BroadcasterListener {
        void onError(Exception e);
    }

    protected abstract String getBroadcastMessage();

    public void setOnBroadcasterListener(BroadcasterListener broadcasterListener) {
        this.broadcasterListener = broadcasterListener;
    }

    public void stopRunning() {
        running = false;
        interrupt();
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void run() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            while (running) {
                InetAddress address = InetAddress.getByName(getBroadcastAddress());
                byte[] data = getBroadcastMessage().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, address, BROADCAST_PORT));
                Thread.sleep(BROADCAST_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // stopRunning()
        } catch (final Exception e) {
            if (running) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BroadcasterListener listener = broadcasterListener;
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static String getBroadcastAddress() throws IOException {
        String ip = ApplicationUtils.getIPv4Address();
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            throw new IOException("No IPv4 address: " + ip);
        }
        return parts[0] + "." + parts[1] + "." + parts[2] + ".255";
    }
}
