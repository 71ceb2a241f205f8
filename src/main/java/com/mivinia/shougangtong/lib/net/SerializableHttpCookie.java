/*
 * Turns an HttpCookie into a lowercase hex string and back by passing this wrapper through Java
 * serialization. The cookie field is transient, so the private writeObject and readObject pair
 * writes and reads the cookie's fields one by one in a fixed order. encode stores the cookie in
 * the field before serializing, and decode returns the field that readObject rebuilt.
 */
package com.mivinia.shougangtong.lib.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * An HttpCookie that can be serialized (HttpCookie itself is not), stored as a hex string of its
 * serialized form.
 */
public class SerializableHttpCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;

    public transient HttpCookie cookie;

    /**
     * Returns null when serialization throws. Otherwise each byte becomes two hex digits, so a
     * 10-byte stream gives 20 characters; byte -85 masked with 0xff is 171, formatted as "ab".
     */
    public String encode(HttpCookie cookie) {
        // The field must be set before writeObject(this), because the private writeObject reads
        // it.
        this.cookie = cookie;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(os);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : os.toByteArray()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public HttpCookie decode(String encoded) {
        // Two characters make one byte, so with an odd length the last character is not read by
        // the loop.
        byte[] bytes = new byte[encoded.length() / 2];
        for (int i = 0; i + 1 < encoded.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(encoded.charAt(i), 16) << 4) + Character.digit(encoded.charAt(i + 1), 16));
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Returns null when the bytes cannot be read as an object stream or the class is not
            // found.
            return ((SerializableHttpCookie) in.readObject()).cookie;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The order of writes here must match the order of reads in readObject exactly, so a new field
     * has to go in at the same position in both.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(cookie.isHttpOnly());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Name and value are read inside the constructor call, in that order, matching the first
        // two writes.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        // Max age was written with writeLong, so it is read with readLong rather than readObject.
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
        cookie.setHttpOnly(in.readBoolean());
    }
}
