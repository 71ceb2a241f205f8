/*
 * Encodes and decodes a protobuf-lite message of four scalar fields: an int, two strings and a
 * boolean. Instances are built through nested builder b, which starts from the shared immutable
 * DEFAULT_INSTANCE and copies it before each change. writeTo and getSerializedSize emit only
 * fields that differ from their defaults. dynamicMethod answers the runtime's requests, reading
 * fields by tag in MERGE_FROM_STREAM and creating the shared PARSER on first use.
 */
package io.grpc.w1;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

/**
 * Response of iat.Iat/createRec: a status code (field 1) and message (2), the text recognised so far (3), and whether recognition has ended (4).
 */
public final class e extends
    GeneratedMessageLite<
        e, e.b> {
  /**
   * Both strings start as the empty string so the isEmpty checks in writeTo, getSerializedSize and
   * the VISIT case never meet null; code and end keep Java's defaults 0 and false.
   */
  private e() {
    message = "";
    text = "";
  }

  public static final int CODE_FIELD_NUMBER = 1;
  private int code;
  public int getCode() {
    return code;
  }
  /**
   * Private: from outside this class, values are set through builder b.
   */
  private void setCode(int value) {
    code = value;
  }

  public static final int MESSAGE_FIELD_NUMBER = 2;
  private String message;
  public String getMessage() {
    return message;
  }
  private void setMessage(String value) {
    // Null is rejected so the later isEmpty calls cannot fail.
    if (value == null) { throw new NullPointerException(); }
    message = value;
  }

  public static final int TEXT_FIELD_NUMBER = 3;
  private String text;
  public String getText() {
    return text;
  }
  private void setText(String value) {
    if (value == null) { throw new NullPointerException(); }
    text = value;
  }

  public static final int END_FIELD_NUMBER = 4;
  private boolean end;
  public boolean getEnd() {
    return end;
  }
  private void setEnd(boolean value) {
    end = value;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields holding their default (0, empty, false) are not written at all, so an all-default
    // message encodes to zero bytes.
    if (code != 0) {
      output.writeInt32(1, code);
    }
    if (!message.isEmpty()) {
      output.writeString(2, message);
    }
    if (!text.isEmpty()) {
      output.writeString(3, text);
    }
    if (end) {
      output.writeBool(4, end);
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSerializedSize holds -1 until the first call, and later calls return the cached
    // total. Example: with only text "ab" and end true set, text costs 1 tag + 1 length + 2 bytes
    // = 4 and end costs 1 tag + 1 byte = 2, for a total of 6.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (code != 0) {
      size += CodedOutputStream.computeInt32Size(1, code);
    }
    if (!message.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, message);
    }
    if (!text.isEmpty()) {
      size += CodedOutputStream.computeStringSize(3, text);
    }
    if (end) {
      size += CodedOutputStream.computeBoolSize(4, end);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static e parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static b newBuilder() {
    // The builder starts from the immutable default instance, so every field begins at its
    // default.
    return (b) DEFAULT_INSTANCE.toBuilder();
  }

  public static final class b extends
      GeneratedMessageLite.Builder<
        e, b> {
    private b() {
      super(DEFAULT_INSTANCE);
    }

    public int getCode() {
      return instance.getCode();
    }
    public b setCode(int value) {
      // copyOnWrite runs before each change so an instance the builder has already handed out is
      // not altered.
      copyOnWrite();
      instance.setCode(value);
      return this;
    }

    public String getMessage() {
      return instance.getMessage();
    }
    public b setMessage(String value) {
      copyOnWrite();
      instance.setMessage(value);
      return this;
    }

    public String getText() {
      return instance.getText();
    }
    public b setText(String value) {
      copyOnWrite();
      instance.setText(value);
      return this;
    }

    public boolean getEnd() {
      return instance.getEnd();
    }
    public b setEnd(boolean value) {
      copyOnWrite();
      instance.setEnd(value);
      return this;
    }

  }

  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new e();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new b();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        e other = (e) arg1;
        // Each visit call gets a has-value flag for both sides, computed with the same non-default
        // tests as writeTo.
        code = visitor.visitInt(code != 0, code, other.code != 0, other.code);
        message = visitor.visitString(!message.isEmpty(), message, !other.message.isEmpty(), other.message);
        text = visitor.visitString(!text.isEmpty(), text, !other.text.isEmpty(), other.text);
        end = visitor.visitBoolean(end, end, other.end, other.end);
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            // A tag is the field number shifted left 3 plus the wire type: 8 is field 1 varint, 18
            // and 26 are fields 2 and 3 length-delimited, 32 is field 4 varint, and 0 means end of
            // input.
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                code = input.readInt32();
                break;
              }
              case 18: {
                message = input.readStringRequireUtf8();
                break;
              }
              case 26: {
                text = input.readStringRequireUtf8();
                break;
              }
              case 32: {
                end = input.readBool();
                break;
              }
              default: {
                // Unknown fields are skipped; an end-group tag stops parsing.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Parse failures are wrapped in RuntimeException carrying the partly filled message; a
          // plain IOException is first turned into InvalidProtocolBufferException with its text.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the class with the volatile PARSER field creates at most one
        // parser, built from the default instance.
        if (PARSER == null) {
          synchronized (e.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }

  private static final e DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new e();
    // Made immutable once at class load; it backs parseFrom, newBuilder, the builder's constructor
    // and B.
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * The default instance (used as the marshaller prototype).
   */
  public static e B() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<e> PARSER;
}
