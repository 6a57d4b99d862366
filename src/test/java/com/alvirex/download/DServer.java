package com.alvirex.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Test helper: serves files on 127.0.0.1 with Accept-Ranges, answering a Range request with 206.
 * mDelay slows every 16 KiB block, so a download can be paused mid-way; with mNoRanges it sends
 * no Accept-Ranges and ignores Range, as python3 -m http.server does.
 */
public class DServer implements HttpHandler {

    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    public volatile long mDelay;
    public volatile boolean mNoRanges;

    public DServer() throws IOException {

        // Port 0 lets the system pick a free port; add() reads the real one back from the server.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        // Each exchange runs on a pool thread, so a slowed transfer does not hold up a size
        // request or another download.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /* serve pData under pName and return its URL */
    public String add(String pName, byte[] pData) {

        mFiles.put("/" + pName, pData);
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + pName;
    }

    public static byte[] bytes(int pSize) {

        byte[] tData = new byte[pSize];
        // Seeding with the size makes one size give the same bytes on every run.
        new Random(pSize).nextBytes(tData);
        return tData;
    }

    public void stop() {

        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {

        byte[] tData = mFiles.get(pExchange.getRequestURI().getPath());
        if (tData == null) {
            pExchange.sendResponseHeaders(404, -1);
            pExchange.close();
            return;
        }
        int tFrom = 0, tTo = tData.length - 1, tCode = 200;
        String tStrRange = pExchange.getRequestHeaders().getFirst("Range");
        if (!mNoRanges) {
            pExchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        }
        if (tStrRange != null && !mNoRanges) {
            String[] tParts = tStrRange.substring("bytes=".length()).split("-");
            tFrom = Integer.parseInt(tParts[0]);
            // The end is clamped to the last byte: a 1000-byte file asked for bytes=0-4999 answers
            // 0-999/1000.
            tTo = Math.min(tTo, Integer.parseInt(tParts[1]));
            tCode = 206;
            pExchange.getResponseHeaders().add("Content-Range", "bytes " + tFrom + "-" + tTo + "/" + tData.length);
        }
        int tLength = tTo - tFrom + 1;
        // An empty file gives tLength 0; -1 tells HttpServer there is no body, where 0 would mean
        // chunked.
        pExchange.sendResponseHeaders(tCode, tLength == 0 ? -1 : tLength);
        try (OutputStream tOut = pExchange.getResponseBody()) {
            // 40000 bytes with mDelay 100 go out as 16384, 16384 and 7232, with 100 ms after each.
            for (int tPos = tFrom; tPos <= tTo; tPos += 16384) {
                tOut.write(tData, tPos, Math.min(16384, tTo + 1 - tPos));
                tOut.flush();
                Thread.sleep(mDelay);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the connection: a size request or a pause
        }
        pExchange.close();
    }
}
