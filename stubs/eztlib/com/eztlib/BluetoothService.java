/*
 * Small stand-in for the eztlib Bluetooth ticket-printer library (com.eztlib), not the library
 * itself: written for this app, with only what the app uses.
 */
package com.eztlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects to a printer over its RFCOMM serial port (SPP) on a background thread and reports to
 * the Handler: what 1 with the state in arg1 (3 connected, 1 connecting failed, 0 connection
 * lost), and before a lost state what 5 with a text under "toast". The open connection is held
 * statically, so every instance and PrinterEscCmd share the one printer until stop() or a new
 * connect().
 */
public class BluetoothService {

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST = 5;
    public static final String TOAST = "toast";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The connected printer, shared by all instances; null when nothing is connected. */
    private static BluetoothSocket sSocket;
    private static OutputStream sOut;
    /** Handler of the instance that made the connection, told when it is lost. */
    private static Handler sHandler;

    private final Handler mHandler;
    private ConnectThread mConnectThread;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Drops any open connection and any connect still running from this instance, then connects
     * to the device.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
        }
        closeConnection();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * Closes the printer connection, whichever instance made it.
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        closeConnection();
    }

    /**
     * Writes to the connected printer; false when nothing is connected or the write fails (the
     * connection is then reported lost).
     */
    static boolean write(byte[] data) {
        Handler lostTo;
        synchronized (BluetoothService.class) {
            if (sOut == null) {
                return false;
            }
            try {
                sOut.write(data);
                sOut.flush();
                return true;
            } catch (IOException e) {
                lostTo = sHandler;
                closeConnection();
            }
        }
        sendToast(lostTo, "打印机连接已断开");
        sendState(lostTo, STATE_NONE);
        return false;
    }

    private static synchronized void closeConnection() {
        if (sSocket != null) {
            try {
                sSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        sSocket = null;
        sOut = null;
        sHandler = null;
    }

    private static void sendState(Handler handler, int state) {
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private static void sendToast(Handler handler, String text) {
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Opens the socket; on success it becomes the shared connection, unless cancelled meanwhile.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;
        private boolean mCancelled;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Discovery slows the connection down.
                adapter.cancelDiscovery();
            }
            BluetoothSocket socket = null;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (this) {
                    mSocket = socket;
                    if (mCancelled) {
                        socket.close();
                        return;
                    }
                }
                socket.connect();
                synchronized (BluetoothService.class) {
                    synchronized (this) {
                        if (mCancelled) {
                            socket.close();
                            return;
                        }
                    }
                    sOut = socket.getOutputStream();
                    sSocket = socket;
                    sHandler = mHandler;
                }
            } catch (IOException e) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        // already closed
                    }
                }
                synchronized (this) {
                    if (mCancelled) {
                        return;
                    }
                }
                sendState(mHandler, STATE_LISTEN);
                return;
            }
            sendState(mHandler, STATE_CONNECTED);
        }

        synchronized void cancel() {
            mCancelled = true;
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }
}
