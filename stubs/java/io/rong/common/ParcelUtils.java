// Stand-in for the IM SDK's Parcel helpers: nullable values written with a presence flag.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class ParcelUtils {
    private static final int EXIST = 1, NULL = 0;

    public static void writeToParcel(Parcel out, String s) {
        if (s == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeString(s);
        }
    }

    public static void writeToParcel(Parcel out, Long l) {
        if (l == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeLong(l);
        }
    }

    public static void writeToParcel(Parcel out, Integer i) {
        if (i == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeInt(i);
        }
    }

    public static void writeToParcel(Parcel out, Float f) {
        if (f == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeFloat(f);
        }
    }

    public static void writeToParcel(Parcel out, Double d) {
        if (d == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeDouble(d);
        }
    }

    public static void writeToParcel(Parcel out, Map<?, ?> m) {
        if (m == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeMap(m);
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T p) {
        if (p == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeParcelable(p, 0);
        }
    }

    public static <T extends List<?>> void writeToParcel(Parcel out, T l) {
        if (l == null) out.writeInt(NULL);
        else {
            out.writeInt(EXIST);
            out.writeList(l);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readString() : null;
    }

    public static Integer readIntFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readInt() : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readLong() : null;
    }

    public static Float readFloatFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readFloat() : null;
    }

    public static Double readDoubleFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readDouble() : null;
    }

    public static Map readMapFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readHashMap(ParcelUtils.class.getClassLoader()) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return in.readInt() == EXIST ? (T) in.readParcelable(cls.getClassLoader()) : null;
    }

    public static <T> List<T> readListFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != EXIST) return null;
        List<T> l = new java.util.ArrayList<>();
        in.readList(l, cls.getClassLoader());
        return l;
    }
}
