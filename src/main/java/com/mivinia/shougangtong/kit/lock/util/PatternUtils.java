/*
 * Helpers for the pattern widget and its stored form. Two geometry functions test a touch against
 * a cell and measure distances. hashPattern turns an ordered list of cells into a Base64 string of
 * the SHA-1 digest of their indices.
 */
package com.mivinia.shougangtong.kit.lock.util;

import android.util.Base64;

import com.mivinia.shougangtong.kit.lock.widget.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PatternUtils {

    /**
     * Measures from the cell's center (cellX + cellDiameter / 2). Example: a cell at (0,0) with
     * cellDiameter 100 has its center at (50,50), so a touch at (80,50) is 30 away and hits when
     * diameter is 40.
     */
    public static boolean isPointInCell(float x, float y, float diameter, float cellX, float cellY, float cellDiameter) {
        x = x - cellX - cellDiameter / 2;
        y = y - cellY - cellDiameter / 2;
        double distance = Math.sqrt(x * x + y * y);
        return distance < diameter;
    }

    public static String hashPattern(List<LockPatternView.Cell> pattern) {
        // calculate hash
        byte[] bytes = toDigest(pattern);
        return toBase64(bytes);
    }

    public static float distance(float x1, float y1, float x2, float y2){
         return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    private static byte[] toDigest(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // One byte per cell, in drawing order, so the same cells in another order give a
            // different digest.
            res[i] = (byte) (cell.getIndex() );
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // If SHA-1 cannot be found, the raw index bytes are returned instead of a digest.
            return messageDigest.digest(res);
        } catch (NoSuchAlgorithmException nsae) {
            // Should never happen
            return res;
        }
    }

    private static String toBase64(byte[] hash) {
        // NO_WRAP keeps the string on one line; a 20-byte SHA-1 digest becomes 28 characters.
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }
}
