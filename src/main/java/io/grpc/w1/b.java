package io.grpc.w1;

/**
 * Calling the method below has no effect, so it may be called any number of times.
 */
public final class b {
  private b() {}
  /** Nothing is registered: no extensions are declared. */
  public static void a(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
