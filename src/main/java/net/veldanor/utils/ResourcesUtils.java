package net.veldanor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;

/**
 * This util class is responsible for things like getting txt, json from resources.
 */

public class ResourcesUtils {
    @Nullable
    public static String getRawString(@NonNull Context context, @RawRes int id) throws Resources.NotFoundException {
        // A missing id throws Resources.NotFoundException to the caller before any reading starts.
        InputStream input = context.getResources().openRawResource(id);
        byte[] bytes = new byte[1024 * 10];
        StringBuilder builder = new StringBuilder();
        try {
            for (int len; (len = input.read(bytes)) > 0; ) {
                // Bytes are decoded with the platform default charset for each 10 KB chunk on its
                // own, so a multi-byte character split across two reads may come out garbled.
                builder.append(new String(bytes, 0, len));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure gives an empty string and not partial text; the method never returns
            // null.
            builder = new StringBuilder();
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
        String result = builder.toString();
        Logger.debug(result);
        return result;
    }
}
