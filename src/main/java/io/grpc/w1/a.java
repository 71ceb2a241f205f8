/*
 * Exposes one bidirectional-streaming RPC, "createRec" on service "iat.Iat", to client and server
 * code. The methods a() and b() build the method and service descriptors on first use and cache
 * them. The client stub e opens calls through the method descriptor. A server extends d, whose
 * bindService registers an f adapter that routes incoming streams back to d.a by method id.
 * Requests are io.grpc.w1.c messages and responses io.grpc.w1.e messages, both encoded with
 * protobuf-lite marshallers built from their default instances, while stubs b and c hold only a
 * channel and call options.
 */
package io.grpc.w1;

import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

public final class a {

  private a() {}

  public static final java.lang.String a_5 = "iat.Iat";

  /**
   * Cached method descriptor; volatile so a thread that reads it as non-null also sees the fully
   * built object published under the lock.
   */
  private static volatile MethodDescriptor<io.grpc.w1.c,
      io.grpc.w1.e> b_4;

  @io.grpc.stub.annotations.RpcMethod(fullMethodName = a_5 + '/' + "createRec",
      requestType = io.grpc.w1.c.class,
      responseType = io.grpc.w1.e.class,
      methodType = MethodDescriptor.MethodType.BIDI_STREAMING)
  public static MethodDescriptor<io.grpc.w1.c,
      io.grpc.w1.e> a() {
    // Double-checked locking: the unlocked read skips the lock once the descriptor exists, and the
    // second read inside the lock keeps two racing threads from each building one.
    MethodDescriptor<io.grpc.w1.c, io.grpc.w1.e> getCreateRecMethod;
    if ((getCreateRecMethod = a.b_4) == null) {
      synchronized (a.class) {
        if ((getCreateRecMethod = a.b_4) == null) {
          // The full name comes out as "iat.Iat/createRec", the same string the RpcMethod
          // annotation forms from a_5; the marshallers use the message default instances as parse
          // prototypes.
          a.b_4 = getCreateRecMethod =
              MethodDescriptor.<io.grpc.w1.c, io.grpc.w1.e>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("iat.Iat", "createRec"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  io.grpc.w1.c.A()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  io.grpc.w1.e.B()))
              .build();
        }
      }
    }
    return getCreateRecMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static e c(io.grpc.Channel channel) {
    return new e(channel);
  }

  /**
   * Creates a new stub for the service on the given channel
   */
  public static b a(
      io.grpc.Channel channel) {
    return new b(channel);
  }

  /**
   * Creates a new stub for the service on the given channel
   */
  public static c b(
      io.grpc.Channel channel) {
    return new c(channel);
  }

  /**
   * Server base class: a subclass overrides a, returning an observer that receives client
   * requests, and sends responses through the observer passed in.
   */
  public static abstract class d implements io.grpc.BindableService {

    public StreamObserver<io.grpc.w1.c> a(
        StreamObserver<io.grpc.w1.e> responseObserver) {
      // Without an override, ServerCalls closes the call with an UNIMPLEMENTED status.
      return ServerCalls.asyncUnimplementedStreamingCall(a.a(), responseObserver);
    }

    @java.lang.Override public final ServerServiceDefinition bindService() {
      // Binds under the descriptor from b(), so the service name and method must match a(); the f
      // adapter carries this instance and id c_3 so bidi calls reach a.
      return ServerServiceDefinition.builder(a.b())
          .addMethod(
            a.a(),
            ServerCalls.asyncBidiStreamingCall(
              (ServerCalls.BidiStreamingMethod<io.grpc.w1.c, io.grpc.w1.e>) new f<
                io.grpc.w1.c,
                io.grpc.w1.e>(
                  this, c_3)))
          .build();
    }
  }

  public static final class e extends io.grpc.stub.AbstractStub<e> {
    private e(io.grpc.Channel channel) {
      super(channel);
    }

    private e(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected e build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new e(channel, callOptions);
    }

    public StreamObserver<io.grpc.w1.c> a(
        StreamObserver<io.grpc.w1.e> responseObserver) {
      // Starts the stream at once on a new call built from this stub's channel and options; the
      // returned observer sends requests, and responses arrive on responseObserver.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(a.a(), getCallOptions()), responseObserver);
    }
  }

  /**
   * Holds a channel and call options but declares no RPC methods; build lets AbstractStub produce
   * copies with changed options.
   */
  public static final class b extends io.grpc.stub.AbstractStub<b> {
    private b(io.grpc.Channel channel) {
      super(channel);
    }

    private b(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected b build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new b(channel, callOptions);
    }
  }

  /**
   * Same shape as b: a channel and call options with no calls; the unqualified name here means
   * this nested stub, not the message io.grpc.w1.c.
   */
  public static final class c extends io.grpc.stub.AbstractStub<c> {
    private c(io.grpc.Channel channel) {
      super(channel);
    }

    private c(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected c build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new c(channel, callOptions);
    }
  }

  /**
   * Method id for createRec, the only value that f's streaming switch handles.
   */
  private static final int c_3 = 0;

  /**
   * Adapter implementing all four handler shapes, so one class can serve any method kind; it only
   * dispatches by id to the delegate.
   */
  private static final class f<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final d a;
    private final int b;

    f(d delegate, int methodId) {
      this.a = delegate;
      this.b = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      // No unary, server-streaming or client-streaming method exists, so every id ends in
      // AssertionError here.
      switch (b) {
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      switch (b) {
        case c_3:
          // The casts are unchecked; they hold because bindService pairs id c_3 only with the
          // c-to-e descriptor.
          return (StreamObserver<Req>) a.a(
              (StreamObserver<io.grpc.w1.e>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cached service descriptor, published the same way as b_4.
   */
  private static volatile ServiceDescriptor d_3;

  public static ServiceDescriptor b() {
    ServiceDescriptor result = d_3;
    if (result == null) {
      synchronized (a.class) {
        result = d_3;
        if (result == null) {
          // Shares the a.class lock with a(); the nested a() call re-enters that monitor, which
          // Java allows because intrinsic locks are reentrant.
          d_3 = result = ServiceDescriptor.newBuilder(a_5)
              .addMethod(a())
              .build();
        }
      }
    }
    return result;
  }
}
