/*
 * Offers an extension-registration hook a that registers nothing.
 */
package io.grpc.a2;

import com.google.protobuf.ExtensionRegistryLite;

public final class f {
  private f() {}
  public static void a(
      ExtensionRegistryLite registry) {
  }
}
