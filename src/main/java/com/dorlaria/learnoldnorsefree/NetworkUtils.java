/*
 * Checks whether the internet is reachable in two stages. First the system ConnectivityManager
 * must report an active network, and then a TCP connection attempt must succeed within 1500 ms.
 * The attempt runs on a one-off single-thread executor, but the caller blocks on the result, so
 * the listener is called on the caller's thread before isInternetAvailable returns. Every failure
 * path reports false, and a null listener is tolerated; if the connectivity service itself is
 * null, no callback is made at all.
 */
package com.dorlaria.learnoldnorsefree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class NetworkUtils {

    /**
     * Receives the single true or false outcome of one check.
     */
    public interface InternetCheckListener {
        void onInternetCheckDone(boolean isConnected);
    }

    public static void isInternetAvailable(Context context, final InternetCheckListener listener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // API 23 and later inspect the active network's capabilities; older releases fall back
            // to NetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                @SuppressLint("MissingPermission") Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                // Only Wi-Fi, cellular or Ethernet transports count. Null capabilities, as when
                // there is no active network, mean not connected.
                if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    // Device has a network, check reachability on a background thread and wait for the result
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    FutureTask<Boolean> futureTask = new FutureTask<>(new InternetCheckTask());
                    executor.execute(futureTask);
                    // shutdown() still lets the task already submitted finish, and lets the worker
                    // thread end afterwards instead of staying alive.
                    executor.shutdown();
                    try {
                        // Blocks until the socket attempt ends, which is bounded mostly by the
                        // connect timeout.
                        boolean isConnected = futureTask.get();
                        if (listener != null) {
                            listener.onInternetCheckDone(isConnected);
                        }
                    } catch (Exception e) {
                        // Treat a failed check as no connection
                        if (listener != null) {
                            listener.onInternetCheckDone(false);
                        }
                    }
                } else {
                    // Device is not connected to the internet
                    if (listener != null) {
                        listener.onInternetCheckDone(false);
                    }
                }
            } else {
                @SuppressLint("MissingPermission") NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // The same two-stage check for releases before API 23, using the connected state
                // of the active NetworkInfo.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    // Device has a network, check reachability on a background thread and wait for the result
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    FutureTask<Boolean> futureTask = new FutureTask<>(new InternetCheckTask());
                    executor.execute(futureTask);
                    executor.shutdown();
                    try {
                        boolean isConnected = futureTask.get();
                        if (listener != null) {
                            listener.onInternetCheckDone(isConnected);
                        }
                    } catch (Exception e) {
                        // Treat a failed check as no connection
                        if (listener != null) {
                            listener.onInternetCheckDone(false);
                        }
                    }
                } else {
                    // Device is not connected to the internet
                    if (listener != null) {
                        listener.onInternetCheckDone(false);
                    }
                }
            }
        }
    }

    private static class InternetCheckTask implements Callable<Boolean> {
        @Override
        public Boolean call() {
            try {
                Socket socket = new Socket();
                // Host and port can be overridden through system properties; Integer.getInteger
                // falls back to the default when the property is unset or not a number.
                SocketAddress socketAddress = new InetSocketAddress(System.getProperty("network.check.host", "8.8.8.8"), Integer.getInteger("network.check.port", 53));
                // The connection is the only probe; any IOException, including a timeout after
                // 1500 ms, gives false.
                socket.connect(socketAddress, 1500);
                socket.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
