/*
 * Small stream, resource and package helpers. readRawResource and HttpClient.fetch both use
 * readText to read and closeQuietly to clean up. A failure becomes null in readRawResource, an
 * exception in readText, and an empty string in getChannel.
 */
package com.ralrazo.hiapkangel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IoUtils {

    /**
     * The raw resource as UTF-8 text, or null when it can't be read.
     */
    public static String readRawResource(Context context, int resId) {
        // Starts as null so the finally block still works when openRawResource itself throws;
        // closeQuietly skips null.
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            return readText(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The rest of the stream as UTF-8 text; the caller closes it.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks. The whole body is collected before decoding, so a multi-byte
        // character split across two chunks still decodes correctly.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Nothing to do: the resource is given up either way.
            }
        }
    }

    public static int getScreenWidth(Context context) {
        // Current width in pixels, which changes with the screen's orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The distribution channel from the manifest's application meta-data "channel"; empty when
     * there is none.
     */
    public static String getChannel(Context context) {
        try {
            // Any failure here gives an empty string, as does meta-data that is missing or not a
            // string.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("channel");
            return channel == null ? "" : channel;
        } catch (Exception e) {
            return "";
        }
    }
}
