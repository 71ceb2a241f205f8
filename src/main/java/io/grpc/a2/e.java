package io.grpc.a2;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read side shared by d and its builder, so callers can read either.
 */
public interface e extends
    MessageLiteOrBuilder {

  // field 1, string, and its UTF-8 bytes
  String b();
  ByteString
      d();

  // field 2, int32
  int c();

  // field 3, string, and its UTF-8 bytes
  String o();
  ByteString
      m();

  // field 4, bytes
  com.google.protobuf.ByteString l();
}
