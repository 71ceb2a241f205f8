/*
 * Reads files bundled in the app's assets, either as raw bytes or as text in a named charset, and
 * cuts a byte buffer into fixed-size chunks. Both readers size their buffer from available() and
 * then loop on read until the buffer is full or read returns 0 or -1.
 */
package io.rong.imkit.voiceRecognize;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FucUtil {

    // 读取asset目录下音频文件。
    public static byte[] readAudioFile(Context context, String filename) {
        try {
            InputStream ins = context.getAssets().open(filename);
            byte[] data = new byte[ins.available()];

            int off = 0;
            int n;
            while (off < data.length && (n = ins.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            ins.close();
            return data;

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading throws, so callers get null rather than an
        // exception.
        return null;
    }

    /**
     * Decodes the asset with the charset named by code; any exception, including an unknown
     * charset name, yields an empty string.
     */
    public static String readFile(Context mContext, String file, String code) {
        String ret;
        try (InputStream in = mContext.getAssets().open(file)) {
            int len = in.available();
            byte[] buf = new byte[len];
            int off = 0;
            int n;
            while (off < len && (n = in.read(buf, off, len - off)) > 0) {
                off += n;
            }
            ret = new String(buf, code);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * Returns copies of the first length bytes in chunks of spsize, with the last chunk shorter:
     * length 10 and spsize 4 give chunks of 4, 4 and 2. A null buffer, a non-positive size or a
     * length past the buffer gives an empty list.
     */
    public static ArrayList<byte[]> splitBuffer(byte[] buffer, int length, int spsize) {
        ArrayList<byte[]> array = new ArrayList<byte[]>();
        if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length)
            return array;
        int size = 0;
        while (size < length) {
            int left = length - size;
            if (spsize < left) {
                byte[] sdata = new byte[spsize];
                System.arraycopy(buffer, size, sdata, 0, spsize);
                array.add(sdata);
                size += spsize;
            } else {
                byte[] sdata = new byte[left];
                System.arraycopy(buffer, size, sdata, 0, left);
                array.add(sdata);
                size += left;
            }
        }
        return array;
    }
}
