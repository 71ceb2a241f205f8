package io.grpc.w1;

import io.grpc.MethodDescriptor;
import io.grpc.o1;
import io.grpc.r1;
import io.grpc.z1.h_2;
import io.grpc.z1.i_2;

/**
 * Holds the descriptors and stub factories for the service named a_5, whose only method is the
 * bidirectional streaming call createRec.
 */
public final class a {

  private a() {}

  public static final java.lang.String a_5 = "iat.Iat";

  /**
   * Volatile so that the unlocked read in a() sees a fully built descriptor published by another
   * thread.
   */
  private static volatile MethodDescriptor<io.grpc.w1.c,
      io.grpc.w1.e> b_4;

  @io.grpc.z1.k.a(fullMethodName = a_5 + '/' + "createRec",
      requestType = io.grpc.w1.c.class,
      responseType = io.grpc.w1.e.class,
      methodType = MethodDescriptor.MethodType.BIDI_STREAMING)
  public static MethodDescriptor<io.grpc.w1.c,
      io.grpc.w1.e> a() {
    MethodDescriptor<io.grpc.w1.c, io.grpc.w1.e> getCreateRecMethod;
    if ((getCreateRecMethod = a.b_4) == null) {
      synchronized (a.class) {
        // Checked again under the lock so that concurrent first calls build and publish a single
        // descriptor.
        if ((getCreateRecMethod = a.b_4) == null) {
          // The full name must match a_5 + "/createRec" in the annotation. The request marshaller
          // is built from c's default instance.
          a.b_4 = getCreateRecMethod =
              MethodDescriptor.<io.grpc.w1.c, io.grpc.w1.e>j()
              .a(MethodDescriptor.MethodType.BIDI_STREAMING)
              .a(MethodDescriptor.a("iat.Iat", "createRec"))
              .c(true)
              .a(io.grpc.y1.a.b.a(
                  io.grpc.w1.c.A()))
              .b(io.grpc.y1.a.b.a(
                  io.grpc.w1.e.B()))
              .a();
        }
      }
    }
    return getCreateRecMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static e c(io.grpc.g channel) {
    return new e(channel);
  }

  /**
   * Creates a new stub for the service on the given channel
   */
  public static b a(
      io.grpc.g channel) {
    return new b(channel);
  }

  /**
   * Creates a new stub for the service on the given channel
   */
  public static c b(
      io.grpc.g channel) {
    return new c(channel);
  }

  public static abstract class d implements io.grpc.c {

    public i_2<io.grpc.w1.c> a(
        i_2<io.grpc.w1.e> responseObserver) {
      return h_2.a(a.a(), responseObserver);
    }

    @java.lang.Override public final o1 bindService() {
      // Binds createRec under the descriptor from b(), sending calls to this object through f with
      // method id c_3.
      return o1.a(a.b())
          .a(
            a.a(),
            h_2.a(
              (h_2.a<io.grpc.w1.c, io.grpc.w1.e>) new f<
                io.grpc.w1.c,
                io.grpc.w1.e>(
                  this, c_3)))
          .a();
    }
  }

  public static final class e extends io.grpc.z1.a<e> {
    private e(io.grpc.g channel) {
      super(channel);
    }

    private e(io.grpc.g channel, io.grpc.f callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns a new stub on the given channel and options and leaves the receiver unchanged.
     */
    @java.lang.Override
    protected e a(io.grpc.g channel,
        io.grpc.f callOptions) {
      return new e(channel, callOptions);
    }

    public i_2<io.grpc.w1.c> a(
        i_2<io.grpc.w1.e> responseObserver) {
      return io.grpc.z1.d.a(
          b().a(a.a(), a()), responseObserver);
    }
  }

  /**
   * Has no call methods of its own, only the copy hook.
   */
  public static final class b extends io.grpc.z1.a<b> {
    private b(io.grpc.g channel) {
      super(channel);
    }

    private b(io.grpc.g channel, io.grpc.f callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected b a(io.grpc.g channel,
        io.grpc.f callOptions) {
      return new b(channel, callOptions);
    }
  }

  public static final class c extends io.grpc.z1.a<c> {
    private c(io.grpc.g channel) {
      super(channel);
    }

    private c(io.grpc.g channel, io.grpc.f callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected c a(io.grpc.g channel,
        io.grpc.f callOptions) {
      return new c(channel, callOptions);
    }
  }

  /**
   * Method id of createRec. It must match the case in f's switch, or calls end in AssertionError.
   */
  private static final int c_3 = 0;

  private static final class f<Req, Resp> implements
      h_2.h_3<Req, Resp>,
      h_2.e<Req, Resp>,
      h_2.b<Req, Resp>,
      h_2.a<Req, Resp> {
    private final d a;
    private final int b;

    f(d delegate, int methodId) {
      this.a = delegate;
      this.b = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void a(Req request, i_2<Resp> responseObserver) {
      // No method of this service takes a single request, so every id ends in AssertionError here.
      switch (b) {
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public i_2<Req> a(
        i_2<Resp> responseObserver) {
      switch (b) {
        case c_3:
          // The unchecked casts hold because id c_3 is bound only with the c and e message types.
          return (i_2<Req>) a.a(
              (i_2<io.grpc.w1.e>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  private static volatile r1 d_3;

  public static r1 b() {
    // Built once under the class lock, and lists a(), which bindService relies on.
    r1 result = d_3;
    if (result == null) {
      synchronized (a.class) {
        result = d_3;
        if (result == null) {
          d_3 = result = r1.a(a_5)
              .a(a())
              .a();
        }
      }
    }
    return result;
  }
}
