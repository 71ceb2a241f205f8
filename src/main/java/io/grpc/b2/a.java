/*
 * Defines the gRPC client stubs and server base for service "Tts", whose single
 * bidirectional-streaming method createRec exchanges b2.c requests for b2.e responses marshalled
 * with protobuf-lite. The method and service descriptors are each built lazily, once, under
 * double-checked locking on the class. Server base e binds createRec to adapter b, which routes by
 * method id c_3 to e.a. Stub f opens the stream, while stubs c and d only carry a channel and call
 * options.
 */
package io.grpc.b2;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import io.grpc.stub.annotations.RpcMethod;

public final class a {

  private a() {}

  /**
   * Service name and prefix of the full method name, giving "Tts/createRec".
   */
  public static final String a_5 = "Tts";

  // Static method descriptors that strictly reflect the proto.
  @RpcMethod(
      fullMethodName = a_5 + '/' + "createRec",
      requestType = io.grpc.b2.c.class,
      responseType = io.grpc.b2.e.class,
      methodType = MethodDescriptor.MethodType.BIDI_STREAMING)
  public static MethodDescriptor<io.grpc.b2.c,
      io.grpc.b2.e> a() {
    MethodDescriptor<io.grpc.b2.c, io.grpc.b2.e> createRecMethod;
    // Checks the volatile b_4 before and after taking the lock, so threads that arrive later skip
    // locking and the descriptor is built only once.
    if ((createRecMethod = a.b_4) == null) {
      synchronized (a.class) {
        if ((createRecMethod = a.b_4) == null) {
          a.b_4 = createRecMethod = 
              MethodDescriptor.<io.grpc.b2.c, io.grpc.b2.e>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(a_5, "createRec"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(io.grpc.b2.c.z()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(io.grpc.b2.e.B()))
                  .build();
        }
      }
    }
    return createRecMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static f c(Channel channel) {
    return new f(channel);
  }

  /**
   * Stubs c and d define no calls of their own; build only copies them with new call options.
   */
  public static c a(
      Channel channel) {
    return new c(channel);
  }

  public static d b(
      Channel channel) {
    return new d(channel);
  }

  public static abstract class e implements BindableService {

    public StreamObserver<io.grpc.b2.c> a(
        StreamObserver<io.grpc.b2.e> responseObserver) {
      // Unless overridden, a replies to the caller with an UNIMPLEMENTED status.
      return ServerCalls.asyncUnimplementedStreamingCall(a.a(), responseObserver);
    }

    @Override
    public final ServerServiceDefinition bindService() {
      // Binding is final, so a subclass changes behaviour only by overriding a.
      return ServerServiceDefinition.builder(a.b())
          .addMethod(
            a.a(),
            ServerCalls.asyncBidiStreamingCall(
              new b<
                io.grpc.b2.c,
                io.grpc.b2.e>(
                  this, c_3)))
          .build();
    }
  }

  public static final class f extends AbstractStub<f> {
    private f(Channel channel) {
      super(channel);
    }

    private f(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected f build(Channel channel,
        CallOptions callOptions) {
      return new f(channel, callOptions);
    }

    public StreamObserver<io.grpc.b2.c> a(
        StreamObserver<io.grpc.b2.e> responseObserver) {
      // The returned observer sends requests on the stream, and replies arrive at
      // responseObserver.
      return ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(a.a(), getCallOptions()), responseObserver);
    }
  }

  public static final class c extends AbstractStub<c> {
    private c(Channel channel) {
      super(channel);
    }

    private c(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected c build(Channel channel,
        CallOptions callOptions) {
      return new c(channel, callOptions);
    }
  }

  public static final class d extends AbstractStub<d> {
    private d(Channel channel) {
      super(channel);
    }

    private d(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected d build(Channel channel,
        CallOptions callOptions) {
      return new d(channel, callOptions);
    }
  }

  // id of the createRec method in b
  private static final int c_3 = 0;

  /**
   * Only the streaming invoke has a case, for c_3, so any other id fails with AssertionError.
   */
  private static final class b<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final e a;
    private final int b;

    b(e serviceImpl, int methodId) {
      this.a = serviceImpl;
      this.b = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      // No unary method ids exist, so this switch always throws.
      switch (b) {
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      switch (b) {
        case c_3:
          return (StreamObserver<Req>) a.a(
              (StreamObserver<io.grpc.b2.e>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  private static volatile MethodDescriptor<io.grpc.b2.c,
      io.grpc.b2.e> b_4;

  private static volatile ServiceDescriptor d_3;

  public static ServiceDescriptor b() {
    // Copying d_3 into result first keeps the fast path to a single volatile read.
    ServiceDescriptor result = d_3;
    if (result == null) {
      synchronized (a.class) {
        result = d_3;
        if (result == null) {
          d_3 = result = ServiceDescriptor.newBuilder(a_5)
                .addMethod(a())
                .build();
        }
      }
    }
    return result;
  }
}
