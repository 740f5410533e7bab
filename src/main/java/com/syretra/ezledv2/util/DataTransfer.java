/*
 * Runs a small one-line TCP exchange plus a reachability ping, each on its own new thread. Every
 * result goes back to the caller as a handler message. The listening side keeps one server socket
 * in a field; startTransferListen2 opens it and loops on accept, and stopTransferListen closes it,
 * which ends the loop. The requesting side opens one connection per call, sends the password and
 * reads a single reply line.
 */
package com.syretra.ezledv2.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Hands the main phone's settings to a second phone over Wi-Fi. The main phone listens on
 * PORT; the second phone sends the main password as one line and gets back one line of JSON with
 * DeviceName, MainPwd, MainAddress and MainPort, or MISMATCH. Results go to the handler:
 * 1 / 2 ping OK / failed (obj = host), 3 settings received (obj = the JSON), 5 listening failed,
 * 6 request failed, 7 password mismatch, 8 server socket closed.
 */
public class DataTransfer {
    /**
     * Used both as the port the server binds and as the MainPort value put into the JSON reply, so
     * the second phone learns the same port it connected to.
     */
    public static final int PORT = 10179;
    private static final String MISMATCH = "MISMATCH";
    /**
     * One limit for three waits: the ping, the connect on the requesting side, and the read on
     * either side.
     */
    private static final int TIMEOUT_MS = 5000;

    private final Context mContext;
    private final Handler mHandler;
    /**
     * volatile because start and stop may run on different threads from the one that last wrote
     * it.
     */
    private volatile ServerSocket mServerSocket;

    public DataTransfer(Context context, Handler handler) {
        // Keeps the application context, which outlives any activity passed in, because worker
        // threads read preferences and Wi-Fi state through it after this call returns.
        mContext = context.getApplicationContext();
        mHandler = handler;
    }

    /**
     * isReachable blocks for up to TIMEOUT_MS, so it runs off the caller's thread. A host name
     * that cannot be resolved throws an IOException, and that also ends as message 2.
     */
    public void startWifiPingTest(final String host) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable;
                try {
                    reachable = InetAddress.getByName(host).isReachable(TIMEOUT_MS);
                } catch (IOException e) {
                    reachable = false;
                }
                send(reachable ? 1 : 2, host);
            }
        }).start();
    }

    public void startTransferListen2() {
        try {
            mServerSocket = new ServerSocket();
            // Must be set before bind. It lets a restart bind PORT again while the previous socket
            // still lingers after close.
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            Debug.log("listen failed: " + e);
            // When bind fails, no thread is started and mServerSocket keeps the unbound socket
            // until stopTransferListen closes it.
            send(5, null);
            return;
        }
        // The worker keeps this local reference, so it goes on using the socket it started with
        // even after stopTransferListen has set the field to null.
        final ServerSocket server = mServerSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends only once the socket is closed. accept then throws, the check below
                // suppresses the error message, and message 8 is sent.
                while (!server.isClosed()) {
                    // try-with-resources closes each client after exactly one request line and one
                    // reply line.
                    try (Socket client = server.accept()) {
                        // A client that connects but never sends a line holds the loop for at most
                        // 5 s. The read then times out, the catch below reports it, and the loop
                        // goes back to accept.
                        client.setSoTimeout(TIMEOUT_MS);
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                        // autoflush true makes println send the reply at once, before the client
                        // socket is closed.
                        PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"), true);
                        String pwd = in.readLine();
                        String mainPwd = Preferences.getString(mContext, Preferences.MAIN_PASSWORD);
                        // MISMATCH covers three cases: the client closed without sending a line,
                        // no main password is stored, or the two strings differ.
                        if (pwd == null || mainPwd == null || !pwd.equals(mainPwd)) {
                            out.println(MISMATCH);
                        } else {
                            JSONObject obj = new JSONObject();
                            obj.put("DeviceName", Build.MODEL);
                            obj.put("MainPwd", mainPwd);
                            obj.put("MainAddress", Util.getMyIPAddress(mContext));
                            obj.put("MainPort", PORT);
                            out.println(obj.toString());
                        }
                    } catch (IOException | JSONException e) {
                        // A failure with the socket still open reports 5 and the loop keeps
                        // serving. A failure caused by the close is left silent, because message 8
                        // follows.
                        if (!server.isClosed()) {
                            Debug.log("transfer failed: " + e);
                            send(5, null);
                        }
                    }
                }
                send(8, null);
            }
        }).start();
    }

    /**
     * Nulls the field before closing, so a second call sees null and does nothing. Closing the
     * socket is what unblocks accept in the worker.
     */
    public void stopTransferListen() {
        ServerSocket server = mServerSocket;
        mServerSocket = null;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                Debug.log("close failed: " + e);
            }
        }
    }

    /**
     * Each call opens a fresh connection; nothing is kept between calls.
     */
    public void startTransferRequest2(final String ip, final int port, final String pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
                    socket.setSoTimeout(TIMEOUT_MS);
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    out.println(pwd);
                    String reply = in.readLine();
                    // null means the server closed the connection without answering.
                    if (reply == null) {
                        send(6, null);
                    } else if (reply.equals(MISMATCH)) {
                        send(7, null);
                    } else {
                        // The reply is passed on as a raw string; parsing the JSON is up to the
                        // handler.
                        send(3, reply);
                    }
                } catch (IOException e) {
                    Debug.log("request failed: " + e);
                    send(6, null);
                }
            }
        }).start();
    }

    /**
     * Message.obtain targets mHandler, so handleMessage runs on the handler's looper thread, not
     * on the worker thread that calls send.
     */
    private void send(int what, Object obj) {
        mHandler.sendMessage(Message.obtain(mHandler, what, obj));
    }
}
