/*
 * Implements a protobuf-lite message with four proto3 fields: strings 1 and 3, int32 2 and bytes
 * 4. Each field holds its default value until set, and only values that differ from the default
 * are counted, written or offered to a visitor. Fields change only through the private mutators,
 * which the nested builder b calls after copyOnWrite. The static parse overloads and dynamicMethod
 * all work through the shared immutable default instance m. dynamicMethod answers the runtime's
 * hooks for new instances, merging, stream parsing and the lazily built parser n.
 */
package io.grpc.a2;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public  final class d extends
    GeneratedMessageLite<d, d.b> implements
    e {
  /**
   * Every field starts at its proto3 default, so serialization and VISIT treat a fresh instance as
   * having no fields set.
   */
  private d() {
    e = "";
    g = "";
    h = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int i = 1;
  // field 1, string
  private String e;
  @Override
  public String b() {
    return e;
  }
  @Override
  public ByteString
      d() {
    // Builds a new ByteString from the UTF-8 encoding of field 1 on each call.
    return ByteString.copyFromUtf8(e);
  }
  private void e(
      String value) {
    // Null is rejected; z clears the field by copying the default instance's value instead.
    if (value == null) { throw new NullPointerException(); }
    
    e = value;
  }
  private void z() {
    
    // Resets field 1 to the value held by default instance m, which is the empty string.
    e = B().b();
  }
  private void c(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    // Non-UTF-8 bytes are rejected before decoding, matching what readStringRequireUtf8 accepts
    // when parsing.
    checkByteStringIsUtf8(value);
    e = value.toStringUtf8();
    
  }

  public static final int j = 2;
  // field 2, int32
  private int f;
  @Override
  public int c() {
    return f;
  }
  /**
   * Any int32, negative included, is stored; zero equals the default and is then left off the
   * wire.
   */
  private void a(int value) {
    
    f = value;
  }
  private void y() {
    
    f = 0;
  }

  public static final int k = 3;
  // field 3, string
  private String g;
  @Override
  public String o() {
    return g;
  }
  @Override
  public ByteString
      m() {
    return ByteString.copyFromUtf8(g);
  }
  private void f(
      String value) {
    if (value == null) { throw new NullPointerException(); }
    
    g = value;
  }
  private void A() {
    
    // Resets field 3 to the default instance's empty string.
    g = B().o();
  }
  private void d(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    checkByteStringIsUtf8(value);
    g = value.toStringUtf8();
    
  }

  public static final int l = 4;
  // field 4, bytes
  private com.google.protobuf.ByteString h;
  @Override
  public com.google.protobuf.ByteString l() {
    return h;
  }
  private void b(com.google.protobuf.ByteString value) {
    // Null is rejected, but no UTF-8 check is made because field 4 holds raw bytes.
    if (value == null) { throw new NullPointerException(); }
    
    h = value;
  }
  private void x() {
    
    h = B().l();
  }

  public static d a(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Every parse overload delegates to the runtime with m as prototype; malformed input raises
    // InvalidProtocolBufferException.
    return parseFrom(m, data);
  }
  public static d a(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(m, data, extensionRegistry);
  }
  public static d a(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(m, data);
  }
  public static d a(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(m, data, extensionRegistry);
  }
  /**
   * b(InputStream) reads the whole stream as one message, while a(InputStream) first reads a
   * varint length prefix and consumes only that many bytes.
   */
  public static d b(InputStream input)
      throws IOException {
    return parseFrom(m, input);
  }
  public static d b(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(m, input, extensionRegistry);
  }
  public static d a(InputStream input)
      throws IOException {
    return parseDelimitedFrom(m, input);
  }
  public static d a(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(m, input, extensionRegistry);
  }
  public static d a(
      CodedInputStream input)
      throws IOException {
    return parseFrom(m, input);
  }
  public static d a(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(m, input, extensionRegistry);
  }

  public static b C() {
    // e(prototype) starts the same way, then merges the given message into the builder.
    return m.toBuilder();
  }
  public static b e(d prototype) {
    return m.toBuilder().mergeFrom(prototype);
  }

  /**
   * Each setter or clearer calls copyOnWrite before delegating to a private mutator of d, so a
   * message already returned by build is not changed by later builder calls.
   */
  public static final class b extends
      GeneratedMessageLite.Builder<
        d, b> implements
      e {
    // Construct using d.C()
    private b() {
      super(m);
    }


    @Override
    public String b() {
      return instance.b();
    }
    @Override
    public ByteString
        d() {
      return instance.d();
    }
    public b e(
        String value) {
      copyOnWrite();
      instance.e(value);
      return this;
    }
    public b y() {
      copyOnWrite();
      instance.z();
      return this;
    }
    public b b(
        ByteString value) {
      copyOnWrite();
      instance.c(value);
      return this;
    }

    @Override
    public int c() {
      return instance.c();
    }
    public b a(int value) {
      copyOnWrite();
      instance.a(value);
      return this;
    }
    public b x() {
      copyOnWrite();
      instance.y();
      return this;
    }

    @Override
    public String o() {
      return instance.o();
    }
    @Override
    public ByteString
        m() {
      return instance.m();
    }
    public b f(
        String value) {
      copyOnWrite();
      instance.f(value);
      return this;
    }
    public b z() {
      copyOnWrite();
      instance.A();
      return this;
    }
    public b c(
        ByteString value) {
      copyOnWrite();
      instance.d(value);
      return this;
    }

    @Override
    public com.google.protobuf.ByteString l() {
      return instance.l();
    }
    public b a(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.b(value);
      return this;
    }
    public b w() {
      copyOnWrite();
      instance.x();
      return this;
    }

  }
  
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        // Creates the mutable instance the runtime fills during building and parsing.
        return new d();
      }
      case IS_INITIALIZED: {
        return m;
      }
      // With no repeated or map fields there is nothing extra to freeze.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new b();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        d other = (d) arg1;
        // Each field passes whether it differs from its default on both sides, and the visitor
        // picks the value that survives; a merge visitor, for example, takes other.e when other.e
        // is non-empty.
        e = visitor.visitString(!e.isEmpty(), e,
            !other.e.isEmpty(), other.e);
        f = visitor.visitInt(f != 0, f,
            other.f != 0, other.f);
        g = visitor.visitString(!g.isEmpty(), g,
            !other.g.isEmpty(), other.g);
        h = visitor.visitByteString(h != com.google.protobuf.ByteString.EMPTY, h,
            other.h != com.google.protobuf.ByteString.EMPTY, other.h);
        MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            // Tags are field number times 8 plus wire type: 10 = 1*8+2 (length-delimited), 16 =
            // 2*8+0 (varint), 26 = 3*8+2 and 34 = 4*8+2; tag 0 marks end of input.
            if (tag == 0) {
              done = true;
            } else if (tag == 10) {
              // Fails on invalid UTF-8, so parsed text meets the same rule as the ByteString
              // setters.
              String s = input.readStringRequireUtf8();
              
              e = s;
            } else if (tag == 16) {
              
              f = input.readInt32();
            } else if (tag == 26) {
              String s = input.readStringRequireUtf8();
              
              g = s;
            } else if (tag == 34) {
              
              h = input.readBytes();
            } else if (!input.skipField(tag)) {
              // Unknown fields are skipped and not kept; skipField returns false on an end-group
              // tag, which ends this message.
              done = true;
            }
          } catch (InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so errors are wrapped in
            // RuntimeException with the partly filled message attached; a plain IOException
            // becomes InvalidProtocolBufferException first.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      
      // MERGE_FROM_STREAM has no return, so after its loop control continues into this case and
      // returns m.
      case GET_DEFAULT_INSTANCE: {
        return m;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile n builds the parser at most once across threads.
        if (n == null) {
          synchronized (d.class) {
            if (n == null) {
              n = new DefaultInstanceBasedParser<d>(
                  m);
            }
          }
        }
        return n;
      }
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; after the first call the total is cached in
    // memoizedSerializedSize.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!e.isEmpty()) {
      // Example: e = "ab" costs 1 tag byte + 1 length byte + 2 data bytes = 4.
      size += CodedOutputStream
        .computeStringSize(1, b());
    }
    if (f != 0) {
      // f = 150 costs 3 bytes with its tag, and f = -1 costs 11, since negative int32 values are
      // encoded as 10-byte varints.
      size += CodedOutputStream
        .computeInt32Size(2, f);
    }
    if (!g.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(3, o());
    }
    if (!h.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(4, h);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes fields in number order under the same non-default conditions as getSerializedSize, so
    // the written byte count matches the computed size.
    if (!e.isEmpty()) {
      output.writeString(1, b());
    }
    if (f != 0) {
      output.writeInt32(2, f);
    }
    if (!g.isEmpty()) {
      output.writeString(3, o());
    }
    if (!h.isEmpty()) {
      output.writeBytes(4, h);
    }
  }

  /**
   * Shared default instance, used as parser prototype, builder base and source of cleared values.
   */
  private static final d m;
  static {
    m = new d();
    // Frozen here so the shared instance cannot be changed through the runtime.
    m.makeImmutable();
  }

  public static d B() {
    return m;
  }

  private static volatile Parser<d> n;

  public static Parser<d> D() {
    // Goes through getParserForType, which reaches the GET_PARSER case above.
    return m.getParserForType();
  }
}
