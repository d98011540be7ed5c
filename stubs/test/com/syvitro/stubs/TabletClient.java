package com.syvitro.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the tablet app: connects to the box's remote-control socket, sends "id:value" lines and collects
 * the frames the box answers. By hand, beside the start command:
 * java [-Dtablet.listen=SECONDS] -cp target/test-classes com.syvitro.stubs.TabletClient PORT ID TEXT... (prints each answered frame)
 */
public class TabletClient implements AutoCloseable {
    private final Socket socket;
    private final PrintWriter out;
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();

    public TabletClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = new PrintWriter(socket.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    frames.add(line);
                }
            } catch (IOException ignored) {
                // closed
            }
        }, "tablet-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void send(int id, String value) {
        out.print(id + ":" + value + "\n");
        out.flush();
    }

    /** The next frame the box sent, or null when none came within the time. */
    public String nextFrame(long millis) throws InterruptedException {
        return frames.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        try (TabletClient tablet = new TabletClient("127.0.0.1", Integer.parseInt(args[0]))) {
            for (int i = 2; i < args.length; i++) {
                tablet.send(Integer.parseInt(args[1]), args[i]);
                System.out.println("sent " + args[1] + ":" + args[i]);
                for (String frame; (frame = tablet.nextFrame(1500)) != null; ) {
                    System.out.println("box: " + frame);
                }
            }
            // -Dtablet.listen=SECONDS: stays connected that long and prints what the box pushes
            long end = System.currentTimeMillis() + Long.getLong("tablet.listen", 0) * 1000;
            while (System.currentTimeMillis() < end) {
                String frame = tablet.nextFrame(500);
                if (frame != null) {
                    System.out.println("box: " + frame);
                }
            }
        }
    }
}
