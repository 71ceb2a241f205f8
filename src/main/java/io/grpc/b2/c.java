/*
 * Protocol-buffers lite message with four proto3-style fields: three strings and an int32. Values
 * can be set only through the nested Builder b, which copies the shared immutable default instance
 * before its first change. Serialising skips every field still at its default, and
 * getSerializedSize caches the byte count. Parsing reads tagged fields until the input ends, and
 * the library drives creation, merging, parsing and parser lookup through dynamicMethod.
 */
package io.grpc.b2;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

/**
 * Request of the streaming method Tts/createRec: the text to speak (field 2) with the application id (1), voice name (3) and speed (4).
 */
public final class c extends
    GeneratedMessageLite<
        c, c.b> {
  /**
   * Strings start as "" rather than null, which the isEmpty checks in writeTo, getSerializedSize
   * and VISIT depend on.
   */
  private c() {
    appId = "";
    text = "";
    voice = "";
  }

  public static final int APPID_FIELD_NUMBER = 1;
  private String appId;
  public String getAppId() {
    return appId;
  }
  private void setAppId(String value) {
    // Null is rejected because the string fields must never be null; a field is cleared by setting
    // "".
    if (value == null) { throw new NullPointerException(); }
    appId = value;
  }

  public static final int TEXT_FIELD_NUMBER = 2;
  private String text;
  public String getText() {
    return text;
  }
  private void setText(String value) {
    if (value == null) { throw new NullPointerException(); }
    text = value;
  }

  public static final int VOICE_FIELD_NUMBER = 3;
  private String voice;
  public String getVoice() {
    return voice;
  }
  private void setVoice(String value) {
    if (value == null) { throw new NullPointerException(); }
    voice = value;
  }

  public static final int SPEED_FIELD_NUMBER = 4;
  private int speed;
  public int getSpeed() {
    return speed;
  }
  private void setSpeed(int value) {
    speed = value;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings and a zero speed are left out of the output, so a reader sees them as
    // defaults.
    if (!appId.isEmpty()) {
      output.writeString(1, appId);
    }
    if (!text.isEmpty()) {
      output.writeString(2, text);
    }
    if (!voice.isEmpty()) {
      output.writeString(3, voice);
    }
    if (speed != 0) {
      output.writeInt32(4, speed);
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // The base class starts memoizedSerializedSize at -1; any other value is the size cached by an
    // earlier call, which holds because a built message no longer changes.
    if (size != -1) return size;

    size = 0;
    if (!appId.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, appId);
    }
    if (!text.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, text);
    }
    if (!voice.isEmpty()) {
      size += CodedOutputStream.computeStringSize(3, voice);
    }
    if (speed != 0) {
      size += CodedOutputStream.computeInt32Size(4, speed);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static c parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Throws InvalidProtocolBufferException on malformed bytes or on a string that is not valid
    // UTF-8.
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static b newBuilder() {
    return (b) DEFAULT_INSTANCE.toBuilder();
  }

  public static final class b extends
      GeneratedMessageLite.Builder<
        c, b> {
    private b() {
      super(DEFAULT_INSTANCE);
    }

    public String getAppId() {
      return instance.getAppId();
    }
    public b setAppId(String value) {
      // copyOnWrite gives the builder its own instance before the change, so a message already
      // returned by build is not altered.
      copyOnWrite();
      instance.setAppId(value);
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

    public String getVoice() {
      return instance.getVoice();
    }
    public b setVoice(String value) {
      copyOnWrite();
      instance.setVoice(value);
      return this;
    }

    public int getSpeed() {
      return instance.getSpeed();
    }
    public b setSpeed(int value) {
      copyOnWrite();
      instance.setSpeed(value);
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
        return new c();
      }
      case IS_INITIALIZED: {
        // A non-null answer means initialized; with no required fields this message always is.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // There are no repeated or map fields, so nothing needs freezing.
        return null;
      }
      case NEW_BUILDER: {
        return new b();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        c other = (c) arg1;
        // The visitor gets each side's value and whether it is non-default; during a merge a
        // non-default value from other replaces this one.
        appId = visitor.visitString(!appId.isEmpty(), appId, !other.appId.isEmpty(), other.appId);
        text = visitor.visitString(!text.isEmpty(), text, !other.text.isEmpty(), other.text);
        voice = visitor.visitString(!voice.isEmpty(), voice, !other.voice.isEmpty(), other.voice);
        speed = visitor.visitInt(speed != 0, speed, other.speed != 0, other.speed);
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // A tag is the field number shifted left three bits plus the wire type: 10 = 1<<3|2
              // (length-delimited), 18 and 26 likewise for fields 2 and 3, 32 = 4<<3|0 (varint)
              // for speed; 0 means the input has ended.
              case 10: {
                appId = input.readStringRequireUtf8();
                break;
              }
              case 18: {
                text = input.readStringRequireUtf8();
                break;
              }
              case 26: {
                voice = input.readStringRequireUtf8();
                break;
              }
              case 32: {
                speed = input.readInt32();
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
          // dynamicMethod cannot throw checked exceptions, so parse errors leave it inside a
          // RuntimeException that carries this partly read message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        // Parsing also ends here by fall-through; the parsed values are already in this instance,
        // not in the returned default.
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates one parser lazily, even if several
        // threads ask at once.
        if (PARSER == null) {
          synchronized (c.class) {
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

  private static final c DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new c();
    // Frozen so the shared default cannot change; builders copy it before writing.
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * The default instance (used as the marshaller prototype).
   */
  public static c z() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<c> PARSER;
}
