/*
 * Offers an extension-registration hook a that registers nothing.
 */
package io.grpc.b2;

import com.google.protobuf.ExtensionRegistryLite;

public final class b {
  private b() {}
  public static void a(
      ExtensionRegistryLite registry) {
  }
}
