package com.hikvision.cms.cache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * memcached processes on loopback ports for the tests, as a class rule that starts the given ports
 * and stops them all after the class; every key is listed to stats cachedump
 */
public class MemcachedServers extends ExternalResource {

    private final Map<Integer, Process> processes = new HashMap<Integer, Process>();

    private final int[][] portGroups;

    public MemcachedServers(int[]... portGroups) {
        this.portGroups = portGroups;
    }

    @Override
    protected void before() throws Exception {
        for (int[] ports : portGroups) {
            start(ports);
        }
    }

    @Override
    protected void after() {
        try {
            stopAll();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts one memcached per port on loopback with UDP off, sending its output to the test
     * console. Then waits up to 100 times 50 ms, which is 5 s, for the port to accept connections.
     */
    public void start(int... ports) throws Exception {
        for (int port : ports) {
            processes.put(port, new ProcessBuilder("memcached", "-u", "root", "-l", "127.0.0.1", "-p", String.valueOf(port),
                    "-U", "0", "-o", "no_lru_maintainer").inheritIO().start());
            for (int i = 0; i < 100 && !answers(port); i++) {
                Thread.sleep(50);
            }
        }
    }

    public void stop(int port) throws Exception {
        // Removing the process first makes a second stop of the same port do nothing.
        Process process = processes.remove(port);
        if (process != null) {
            process.destroy();
            // Waits for the process to exit, so the server is gone before the test goes on.
            process.waitFor();
        }
    }

    public void stopAll() throws Exception {
        // Copies the ports first, since stop removes entries from the map being walked.
        for (Integer port : processes.keySet().toArray(new Integer[0])) {
            stop(port);
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the value that the server on this port holds for the key, read directly, or null
     */
    public static String read(int port, String key) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(("get " + key + "\r\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = in.readLine();
            // Only the first line of the value is read. A missing key answers END and gives null.
            return line.startsWith("VALUE") ? in.readLine() : null;
        }
    }
}
