// Stands in for the maker's socket library com.hanet.socket (no public artifact). A small stand-in
// written from its callers (dataMng/ClientConnectManager): only the members they use.
package com.hanet.socket.server;

import android.os.Handler;
import android.os.Looper;

import com.hanet.socket.constants.IHanetSocketConstant;
import com.hanet.socket.hanetinterface.IHanetMessageListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * TCP server for the tablets. Frames are text lines "id:value" in both directions. Accept and
 * read loops run on background threads; received lines reach the listener on the main thread.
 */
public class HanetServer implements IHanetSocketConstant {
    private final int port;
    private final int maxClients;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return daemon(new Thread(r, "HanetServer-write"));
        }
    });
    private volatile IHanetMessageListener messageListener;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public HanetServer(int port, int maxClients) {
        this.port = port;
        this.maxClients = maxClients;
    }

    public void setHanetMessageListener(IHanetMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /** Binds the port (throws if it is taken) and starts accepting tablets. */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port), maxClients);
        serverSocket = socket;
        acceptThread = daemon(new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(socket);
            }
        }, "HanetServer-accept"));
        acceptThread.start();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket = null;
        // the port is free only once the accept thread has left accept()
        try {
            if (acceptThread != null) {
                acceptThread.join(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        acceptThread = null;
        for (Socket client : clients) {
            closeClient(client);
        }
        writer.shutdown();
    }

    /** 1 while at least one tablet is connected, else 0. */
    public int getStatus() {
        return clients.isEmpty() ? SOCKET_STATUS_DISCONNECTED : SOCKET_STATUS_CONNECTED;
    }

    /** Sends one line to every connected tablet, in call order, off the calling thread. */
    public void sendMessage(String message) {
        final byte[] line = (message + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                for (Socket client : clients) {
                    try {
                        OutputStream out = client.getOutputStream();
                        out.write(line);
                        out.flush();
                    } catch (IOException e) {
                        closeClient(client);
                    }
                }
            }
        });
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                if (clients.size() >= maxClients) {
                    client.close();
                    continue;
                }
                clients.add(client);
                daemon(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(client);
                    }
                }, "HanetServer-client")).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void readLoop(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            closeClient(client);
        }
    }

    // Lines without a numeric id before the first ':' are not frames and are skipped.
    private void dispatch(String line) {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            return;
        }
        final int id;
        try {
            id = Integer.parseInt(line.substring(0, colon).trim());
        } catch (NumberFormatException e) {
            return;
        }
        final String value = line.substring(colon + 1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IHanetMessageListener listener = messageListener;
                if (listener != null) {
                    listener.onMessage(id, value);
                }
            }
        });
    }

    // background loops do not keep the process alive
    private static Thread daemon(Thread thread) {
        thread.setDaemon(true);
        return thread;
    }

    private void closeClient(Socket client) {
        clients.remove(client);
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
