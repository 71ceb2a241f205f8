/*
 * Immutable protobuf-lite message with four fields: a string-to-string map (1), bytes (2), a
 * string (3) and a bool (4). Reads go through the instance getters, and writes go only through
 * builder b, which calls copyOnWrite before each private setter. writeTo and getSerializedSize
 * emit every map entry and only the scalars that differ from their defaults. dynamicMethod serves
 * the runtime's hooks for creating, merging, parsing and freezing instances. The static default
 * instance n is frozen at class load and backs parsing, new builders and the shared parser.
 */
package io.grpc.w1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;

import java.io.IOException;
import java.util.Map;

public final class c extends
    GeneratedMessageLite<
        c, c.b> implements
    d {
  /**
   * Scalars start at proto3 defaults: an empty string and empty bytes, with the bool false and the
   * map the shared empty map field.
   */
  private c() {
    h = "";
    g = ByteString.EMPTY;
  }
  /**
   * Bit field that is only OR-ed with the other message's value during a merge visit.
   */
  private int e;
  /** Field number of the string-to-string map field. */
  public static final int j = 1;
  /**
   * Holder class, so the map-entry codec for string keys and values is created once, when c_2 is
   * first touched.
   */
  private static final class c_2 {
    static final MapEntryLite<
        String, String> a =
            MapEntryLite.newDefaultInstance(
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.STRING,
                "");
  }
  private MapFieldLite<
      String, String> f = MapFieldLite.emptyMapField();
  private MapFieldLite<String, String>
  D() {
    return f;
  }
  /**
   * Copy-on-write: a frozen map, as in n or a built message, is replaced by a mutable copy before
   * any change, so the shared frozen map is never altered.
   */
  private MapFieldLite<String, String>
  C() {
    if (!f.isMutable()) {
      f = f.mutableCopy();
    }
    return f;
  }
  /** Mutable view of map field 1, copied first if it is immutable. */
  private Map<String, String> B() {
    return C();
  }
  /**
   * Number of entries in map field 1.
   */
  @java.lang.Override

  public int f() {
    return D().size();
  }
  /**
   * Whether map field 1 contains the key.
   */

  @java.lang.Override
  public boolean b(
      java.lang.String key) {
    // A null key throws before any lookup, the same in every map accessor here.
    if (key == null) { throw new NullPointerException(); }
    return D().containsKey(key);
  }
  /**
   * Use {@link #e()} instead.
   */
  @java.lang.Override
  @java.lang.Deprecated
  public java.util.Map<java.lang.String, java.lang.String> g() {
    return e();
  }
  /**
   * Map field 1 (string to string), unmodifiable.
   */
  @java.lang.Override

  public java.util.Map<java.lang.String, java.lang.String> e() {
    // Wraps the live map, so callers can read through it but cannot put into it.
    return java.util.Collections.unmodifiableMap(
        D());
  }

  /**
   * Value of map field 1 for the key, or the given default.
   */
  @java.lang.Override

  public java.lang.String a(
      java.lang.String key,
      java.lang.String defaultValue) {
    if (key == null) { throw new NullPointerException(); }
    java.util.Map<java.lang.String, java.lang.String> map =
        D();
    // Example: with {"a":"1"}, a("a","x") gives "1" and a("b","x") gives "x".
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * Value of map field 1 for the key; throws if the key is absent.
   */
  @java.lang.Override

  public java.lang.String a(
      java.lang.String key) {
    if (key == null) { throw new NullPointerException(); }
    java.util.Map<java.lang.String, java.lang.String> map =
        D();
    // Unlike the two-argument form, a missing key throws IllegalArgumentException instead of
    // yielding a fallback.
    if (!map.containsKey(key)) {
      throw new java.lang.IllegalArgumentException();
    }
    return map.get(key);
  }


  /** Field number of the bytes field. */
  public static final int k = 2;
  private com.google.protobuf.ByteString g;
  /**
   * Bytes field 2.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString n() {
    return g;
  }
  /**
   * Rejects null; an empty ByteString is accepted and is then left out of writeTo.
   */
  private void b(com.google.protobuf.ByteString value) {
    if (value == null) { throw new NullPointerException(); }

    g = value;
  }
  private void y() {

    // Clearing copies the default instance's value, ByteString.EMPTY.
    g = A().n();
  }

  /** Field number of the string field. */
  public static final int l = 3;
  private java.lang.String h;
  /**
   * String field 3.
   */
  @java.lang.Override
  public java.lang.String j() {
    return h;
  }
  private void e(
      java.lang.String value) {
    if (value == null) {
    throw new NullPointerException();
  }

    h = value;
  }
  private void z() {

    // Clearing copies the default instance's value, the empty string.
    h = A().j();
  }
  /**
   * String field 3 as UTF-8 bytes.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      h() {
    // Encodes on every call; the result is not cached.
    return com.google.protobuf.ByteString.copyFromUtf8(h);
  }
  /**
   * Sets string field 3 from UTF-8 bytes.
   */
  private void c(
      com.google.protobuf.ByteString value) {
    if (value == null) {
    throw new NullPointerException();
  }
  // Throws for bytes that are not valid UTF-8, so h is set only from well-formed input.
  checkByteStringIsUtf8(value);
    h = value.toStringUtf8();
  }

  /** Field number of the bool field. */
  public static final int m = 4;
  private boolean i;
  /**
   * Bool field 4.
   */
  @java.lang.Override
  public boolean a() {
    return i;
  }
  private void a(boolean value) {

    i = value;
  }
  private void x() {

    i = false;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Map entries go first, each as its own field-1 entry message in the map's iteration order;
    // scalar fields equal to their defaults are omitted, as proto3 encoding does.
    for (Map.Entry<String, String> entry
         : D().entrySet()) {
      c_2.a.serializeTo(
          output, 1, entry.getKey(), entry.getValue());
    }
    if (!g.isEmpty()) {
      output.writeBytes(2, g);
    }
    if (!h.isEmpty()) {
      output.writeString(3, j());
    }
    if (i) {
      output.writeBool(4, i);
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    // The size is memoized, with -1 meaning not yet computed. Example: a message with only i true
    // yields 2 bytes, one tag byte for field 4 plus one varint byte.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (Map.Entry<String, String> entry
         : D().entrySet()) {
      size += c_2.a.computeMessageSize(
          1, entry.getKey(), entry.getValue());
    }
    if (!g.isEmpty()) {
      size += CodedOutputStream.computeBytesSize(2, g);
    }
    if (!h.isEmpty()) {
      size += CodedOutputStream.computeStringSize(3, j());
    }
    if (i) {
      size += CodedOutputStream.computeBoolSize(4, i);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static c a(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Each parse helper delegates to a GeneratedMessageLite static with n as the prototype; the
    // delimited forms first read a varint length prefix.
    return parseFrom(n, data);
  }
  public static c a(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(n, data, extensionRegistry);
  }
  public static c a(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(n, data);
  }
  public static c a(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(n, data, extensionRegistry);
  }
  public static c b(java.io.InputStream input)
      throws java.io.IOException {
    return parseFrom(n, input);
  }
  public static c b(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseFrom(n, input, extensionRegistry);
  }
  public static c a(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(n, input);
  }
  public static c a(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(n, input, extensionRegistry);
  }
  public static c a(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return parseFrom(n, input);
  }
  public static c a(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseFrom(n, input, extensionRegistry);
  }

  public static b E() {
    // New builders start from the default instance; e(prototype) then merges in the prototype's
    // non-default fields.
    return (b) n.toBuilder();
  }
  public static b e(c prototype) {
    return (b) n.toBuilder().mergeFrom(prototype);
  }

  public static final class b extends
      GeneratedMessageLite.Builder<
        c, b> implements
      d {
    /**
     * The builder wraps a copy of n; instance is the message being built.
     */
    private b() {
      super(n);
    }

    @java.lang.Override

    public int f() {
      // Builder reads go straight to the current instance without copying it.
      return instance.e().size();
    }
    /**
     * Whether map field 1 contains the key.
     */
    @java.lang.Override

    public boolean b(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException(); }
      return instance.e().containsKey(key);
    }

    /**
     * Removes all entries of map field 1.
     */
    public b z() {
      // copyOnWrite comes first so the clear lands on the builder's own instance, and B() then
      // unfreezes that instance's map.
      copyOnWrite();
      instance.B().clear();
      return this;
    }
    /**
     * Removes the key from map field 1.
     */

    public b e(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException(); }
      copyOnWrite();
      instance.B().remove(key);
      return this;
    }

    /**
     * Use {@link #e()} instead.
     */
    @java.lang.Override
    @java.lang.Deprecated
    public java.util.Map<java.lang.String, java.lang.String> g() {
      return e();
    }
    /**
     * Map field 1 (string to string), unmodifiable.
     */
    @java.lang.Override

    public java.util.Map<java.lang.String, java.lang.String> e() {
      return java.util.Collections.unmodifiableMap(
          instance.e());
    }
    /**
     * Value of map field 1 for the key, or the given default.
     */
    @java.lang.Override

    public java.lang.String a(
        java.lang.String key,
        java.lang.String defaultValue) {
      if (key == null) { throw new NullPointerException(); }
      java.util.Map<java.lang.String, java.lang.String> map =
          instance.e();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * Value of map field 1 for the key; throws if the key is absent.
     */
    @java.lang.Override

    public java.lang.String a(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException(); }
      java.util.Map<java.lang.String, java.lang.String> map =
          instance.e();
      if (!map.containsKey(key)) {
        throw new java.lang.IllegalArgumentException();
      }
      return map.get(key);
    }
    /**
     * Puts the entry into map field 1.
     */
    public b c(
        java.lang.String key,
        java.lang.String value) {
      if (key == null) { throw new NullPointerException(); }
      if (value == null) { throw new NullPointerException(); }
      copyOnWrite();
      // A repeated key replaces the old value, so the last put wins.
      instance.B().put(key, value);
      return this;
    }
    /**
     * Puts all entries into map field 1.
     */
    public b a(
        java.util.Map<java.lang.String, java.lang.String> values) {
      // Merges the given entries; keys already present take the new values.
      copyOnWrite();
      instance.B().putAll(values);
      return this;
    }


    /**
     * Bytes field 2.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString n() {
      return instance.n();
    }
    /**
     * Sets bytes field 2.
     */
    public b a(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.b(value);
      return this;
    }
    /**
     * Clears bytes field 2.
     */
    public b x() {
      copyOnWrite();
      instance.y();
      return this;
    }

    /**
     * String field 3.
     */
    @java.lang.Override
    public java.lang.String j() {
      return instance.j();
    }
    /**
     * String field 3 as UTF-8 bytes.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        h() {
      return instance.h();
    }
    /**
     * Sets string field 3.
     */
    public b f(
        java.lang.String value) {
      copyOnWrite();
      instance.e(value);
      return this;
    }
    /**
     * Sets string field 3 from UTF-8 bytes.
     */
    public b b(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.c(value);
      return this;
    }
    /**
     * Clears string field 3.
     */
    public b y() {
      copyOnWrite();
      instance.z();
      return this;
    }

    /**
     * Bool field 4.
     */
    @java.lang.Override
    public boolean a() {
      return instance.a();
    }
    /**
     * Sets bool field 4.
     */
    public b a(boolean value) {
      copyOnWrite();
      instance.a(value);
      return this;
    }
    /**
     * Clears bool field 4.
     */
    public b w() {
      copyOnWrite();
      instance.x();
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    // The runtime calls this with a MethodToInvoke to create, freeze, merge, parse or fetch
    // parsers, so every case must return the kind of object that hook expects.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new c();
      }
      case IS_INITIALIZED: {
        return n;
      }
      case MAKE_IMMUTABLE: {
        // Only the map needs freezing; the scalar fields change only through the private setters
        // that builders call.
        f.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new b();
      }
      // VISIT merges or compares field by field; a scalar from other wins only when it is
      // non-default, so merging h "x" into "y" gives "x", while merging "" keeps "y".
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        c other = (c) arg1;
        f = visitor.visitMap(
            f, other.D());
        g = visitor.visitByteString(
            g != ByteString.EMPTY,
            g, other.g != ByteString.EMPTY,
            other.g);
        h = visitor.visitString(
            !h.isEmpty(), h,
            !other.h.isEmpty(), other.h);
        i = visitor.visitBoolean(
            i, i,
            other.i, other.i);
        // The bit field is combined only for the merge visitor, which is matched by identity.
        if (visitor == MergeFromVisitor
            .INSTANCE) {
          e |= other.e;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Tags encode field number times 8 plus wire type: 10 is field 1 length-delimited, 18
            // field 2, 26 field 3, 32 field 4 as a varint, and 0 marks end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                // Parsed map entries add to those already present; a repeated key overwrites.
                if (!f.isMutable()) {
                  f =
                      f.mutableCopy();
                }
                c_2.a.parseInto(
                    f, input, extensionRegistry);
                break;
              }
              case 18: {

                g = input.readBytes();
                break;
              }
              case 26: {
                // Invalid UTF-8 throws InvalidProtocolBufferException here instead of being
                // stored.
                java.lang.String s = input.readStringRequireUtf8();

                h = s;
                break;
              }
              case 32: {

                i = input.readBool();
                break;
              }
              default: {
                // Unknown fields are skipped and dropped; skipField returns false on an end-group
                // tag, which also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Errors leave as RuntimeException wrapping InvalidProtocolBufferException, with this
            // partly filled message attached through setUnfinishedMessage.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        // After a stream merge the switch falls through to here, so MERGE_FROM_STREAM returns n;
        // the parsed fields remain in this instance.
        return n;
      }
      case GET_PARSER: {
        // The parser is built once, with double-checked locking on c.class over the volatile field
        // o.
        if (o == null) {
          synchronized (c.class) {
            if (o == null) {
              o = new DefaultInstanceBasedParser(n);
            }
          }
        }
        return o;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }

  private static final c n;
  static {
    // n is frozen before any use, so A() and the default-based parser share one instance that C()
    // copies before any change.
    n = new c();
    n.makeImmutable();
  }

  public static c A() {
    return n;
  }

  private static volatile com.google.protobuf.Parser<c> o;

  public static com.google.protobuf.Parser<c> F() {
    return n.getParserForType();
  }
}
