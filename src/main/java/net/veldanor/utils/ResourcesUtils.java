package net.veldanor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This util class is responsible for things like getting txt, json from resources.
 */

public class ResourcesUtils {
    @Nullable
    public static String getRawString(@NonNull Context context, @RawRes int id) throws Resources.NotFoundException {
        // A missing id throws Resources.NotFoundException to the caller before any reading starts.
        InputStream input = context.getResources().openRawResource(id);
        Reader reader = new InputStreamReader(input);
        char[] chars = new char[1024 * 10];
        StringBuilder builder = new StringBuilder();
        try {
            for (int len; (len = reader.read(chars)) > 0; ) {
                // The reader decodes with the platform default charset across reads, so a
                // multi-byte character split between two reads of the stream stays whole.
                builder.append(chars, 0, len);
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
