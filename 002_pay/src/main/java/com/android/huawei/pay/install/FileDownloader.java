/*
 * Downloads a URL into a local file over HttpURLConnection with 30-second timeouts. It goes
 * through the system default HTTP proxy when the active network is mobile and a proxy host is set.
 * downloadFile returns true only after the whole response body has been written; IO failures are
 * printed and yield false.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 文件下载器
 */
public final class FileDownloader {

    private int connectTimeout;
    private int readTimeout;
    Context context;
    /**
     * Stays null unless a mobile-network proxy was found; once set it is kept for later
     * downloadFile calls on the same instance.
     */
    Proxy proxy = null;
    /**
     *
     * @param context 上下文
     */
    public FileDownloader(Context context){
        connectTimeout = 30 * 1000;
        readTimeout = 30 * 1000;

        this.context = context;
    }

    /**
     * 下载文件
     * @param urlString 远程文件的地址
     * @param destFile 输出到哪里
     * @return 是否下载成功
     */
    public final boolean downloadFile(String urlString, String destFile) {
        boolean success = false;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any other network type, or no active network, leaves proxy untouched, so the connection
        // is direct unless an earlier call set it.
        if ((info != null) && (info.isAvailable()) && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // 移动网络下使用系统的默认代理
            final String proxyHost = android.net.Proxy.getDefaultHost();
            if (proxyHost != null) {
                final int proxyPort = android.net.Proxy.getDefaultPort();
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            }
        }

        HttpURLConnection conn = null;
        InputStream bis = null;
        FileOutputStream fileOS = null;
        try {
            URL fileUrl = new URL(urlString);
            if (proxy != null) {
                conn = (HttpURLConnection) fileUrl.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) fileUrl.openConnection();
            }
            conn.setConnectTimeout(this.connectTimeout);
            conn.setReadTimeout(this.readTimeout);
            conn.setDoInput(true);
            conn.connect();
            bis = conn.getInputStream();
            File file = new File(destFile);
            // If the file already exists createNewFile just returns false; FileOutputStream then
            // truncates it.
            file.createNewFile();
            fileOS = new FileOutputStream(file);
            int byteCount = 0;
            byte[] buffer = new byte[1024]; // 每次读取的数据缓冲区
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
            // ends only at end of stream.
            while ((byteCount = bis.read(buffer)) > 0) {
                // 将读取的输入流写入到输出流
                fileOS.write(buffer, 0, byteCount);
            }
            // 关闭流
            fileOS.close();
            bis.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOS != null) {
                    fileOS.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return success;
    }
}
