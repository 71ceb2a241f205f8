package io.grpc.w1;

/**
 * Read methods shared by message c and its builder, so code can read the four fields from either
 * without caring which one it holds.
 */
public interface d extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * Number of entries in map field 1.
   */
  int f();
  /**
   * Whether map field 1 contains the key.
   */
  boolean b(
      java.lang.String key);
  /**
   * Use {@link #e()} instead.
   */
  @java.lang.Deprecated
  java.util.Map<java.lang.String, java.lang.String>
  g();
  /**
   * Map field 1 (string to string).
   */
  java.util.Map<java.lang.String, java.lang.String>
  e();
  /**
   * Value of map field 1 for the key, or the given default.
   */

  java.lang.String a(
      java.lang.String key,
      java.lang.String defaultValue);
  /**
   * Value of map field 1 for the key; throws if the key is absent.
   */

  java.lang.String a(
      java.lang.String key);

  /**
   * Bytes field 2.
   */
  com.google.protobuf.ByteString n();

  /**
   * String field 3.
   */
  java.lang.String j();
  /**
   * String field 3 as UTF-8 bytes.
   */
  com.google.protobuf.ByteString
      h();

  /**
   * Bool field 4.
   */
  boolean a();
}
