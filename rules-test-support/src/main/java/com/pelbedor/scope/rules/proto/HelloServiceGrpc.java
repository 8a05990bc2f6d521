/*
 * Defines the client and server bindings for a gRPC service of twenty methods, each taking
 * HelloRequest messages and returning HelloResponse messages: eight unary, four client-streaming,
 * four server-streaming and four bidirectional. Each method is described once as a static
 * MethodDescriptor that holds its call type, its full name and its protobuf marshallers. The three
 * client stubs hand those descriptors to the ClientCalls helpers over a Channel. On the server,
 * bindService pairs each descriptor with a MethodHandlers object keyed by an integer id, and when
 * a call arrives that handler switches on the id to reach the matching method of a
 * HelloServiceImplBase subclass. The service descriptor that ties the methods to the protobuf file
 * descriptor is built lazily on first request, cached, and reused by bindService.
 */
package com.pelbedor.scope.rules.proto;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncBidiStreamingCall;
import static io.grpc.stub.ClientCalls.asyncClientStreamingCall;
import static io.grpc.stub.ClientCalls.asyncServerStreamingCall;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingServerStreamingCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncBidiStreamingCall;
import static io.grpc.stub.ServerCalls.asyncClientStreamingCall;
import static io.grpc.stub.ServerCalls.asyncServerStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Holds only static members and nested types, so callers reach the service through the
 * descriptors, the stub factories and HelloServiceImplBase rather than through an instance of this
 * class.
 */
public final class HelloServiceGrpc {

  /**
   * Private, so no instance can ever be made.
   */
  private HelloServiceGrpc() {}

  /**
   * Becomes the service part of each method's full name and the name of the service descriptor. It
   * must equal the literal passed to generateFullMethodName in each descriptor below, because
   * gRPC's ServiceDescriptor rejects methods whose service name differs from its own.
   */
  public static final String SERVICE_NAME = "com.pelbedor.scope.rules.proto.HelloService";

  // Static method descriptors that strictly reflect the proto.
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_SUCCESS_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitarySuccessSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Same request and response marshallers and the same UNARY type as the descriptor above; only
   * the name differs. The server routes on the path built by generateFullMethodName, here
   * com.pelbedor.scope.rules.proto.HelloService/helloUnitarySuccessFutureDirect.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitarySuccessFutureDirect"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * ProtoUtils builds each marshaller from a default instance, which serves as the prototype for
   * parsing incoming bytes back into a HelloRequest or HelloResponse. Passing the wrong message
   * type here would make the descriptor decode the wire bytes as the wrong message.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitarySuccessFutureCallback"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Fourth UNARY descriptor with the same message types. Each descriptor is a static final built
   * once at class load and shared by every stub and server binding that uses it.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_SUCCESS_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitarySuccessAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Nothing here differs from the success descriptors above except the method name. How the call
   * ends is decided by the server method bound to it, not by anything in the descriptor.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_FAILURE_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitaryFailureSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * UNARY again: one request in and at most one response out. The stubs pair it with
   * asyncUnaryCall, blockingUnaryCall or futureUnaryCall.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitaryFailureFutureDirect"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Identical in shape to the other unary descriptors. Renaming the method here without changing
   * the server's name would make clients reach a path the server does not register, and those
   * calls would then be answered as unimplemented by the server.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitaryFailureFutureCallback"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Last of the eight UNARY descriptors. It is also the last one the blocking and future stubs
   * expose among the unary calls.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_UNITARY_FAILURE_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloUnitaryFailureAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Declared CLIENT_STREAMING, so the client sends any number of HelloRequest messages and
   * receives one HelloResponse. The async stub pairs it with ClientCalls.asyncClientStreamingCall
   * and bindService with ServerCalls.asyncClientStreamingCall; the call type and the helpers must
   * agree.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_CLIENT_STREAMING_SUCCESS_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloClientStreamingSuccessSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Same CLIENT_STREAMING shape as the descriptor above, differing only in its name. Neither the
   * blocking stub nor the future stub has a method for it, so only HelloServiceStub can call it.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloClientStreamingSuccessAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * CLIENT_STREAMING with the usual message types. As with the unary failure descriptor, nothing
   * in the descriptor itself differs from the success variant except the name.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_CLIENT_STREAMING_FAILURE_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloClientStreamingFailureSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Final CLIENT_STREAMING descriptor; its handler id is 15, the last in the client-streaming
   * range.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_CLIENT_STREAMING_FAILURE_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloClientStreamingFailureAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Declared SERVER_STREAMING: one HelloRequest in, any number of HelloResponse messages back. It
   * is reachable from the async stub through an observer and from the blocking stub through an
   * Iterator.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_SERVER_STREAMING_SUCCESS_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloServerStreamingSuccessSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * SERVER_STREAMING again, with handler id 9. Server-streaming handlers go through the
   * single-request invoke, the same path the unary ones use.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_SERVER_STREAMING_SUCCESS_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloServerStreamingSuccessAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * The name reads helloServerStreamFailureSync, not ...StreamingFailure...; the client path and
   * the server registration both come from this one descriptor, so they stay consistent as long as
   * both use it.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_SERVER_STREAM_FAILURE_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloServerStreamFailureSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Last SERVER_STREAMING descriptor; handler id 11 is the top of the range served by the
   * single-request invoke.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_SERVER_STREAM_FAILURE_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloServerStreamFailureAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Declared BIDI_STREAMING: both sides stream independently over one call. Only the async stub
   * can make such calls, and the server side goes through the observer-returning invoke.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloBiDirStreamingSuccessSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * BIDI_STREAMING with handler id 17; same marshallers as every other descriptor in the service.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloBiDirStreamingSuccessAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * BIDI_STREAMING; as with the other failure variants, the descriptor matches its success twin in
   * everything but the method name.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_BI_DIR_STREAMING_FAILURE_SYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloBiDirStreamingFailureSync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();
  /**
   * Last of the twenty descriptors. Any new descriptor must also be added to getServiceDescriptor,
   * to bindService with a new METHODID, and to the matching invoke switch.
   */
  public static final io.grpc.MethodDescriptor<com.pelbedor.scope.rules.proto.HelloRequest,
      com.pelbedor.scope.rules.proto.HelloResponse> METHOD_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC =
      io.grpc.MethodDescriptor.<com.pelbedor.scope.rules.proto.HelloRequest, com.pelbedor.scope.rules.proto.HelloResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
          .setFullMethodName(generateFullMethodName(
              "com.pelbedor.scope.rules.proto.HelloService", "helloBiDirStreamingFailureAsync"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              com.pelbedor.scope.rules.proto.HelloResponse.getDefaultInstance()))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static HelloServiceStub newStub(io.grpc.Channel channel) {
    // Each call returns a new stub holding the channel with default call options. A plain Channel
    // has no shutdown method, so the stub cannot close it; the caller keeps responsibility for its
    // lifetime.
    return new HelloServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static HelloServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The returned stub exposes only the eight unary and four server-streaming methods;
    // client-streaming and bidirectional calls require newStub.
    return new HelloServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static HelloServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The returned stub exposes only the eight unary methods; for any streaming call use newStub,
    // or newBlockingStub for server streaming.
    return new HelloServiceFutureStub(channel);
  }

  /**
   * Each method, unless overridden, answers with an UNIMPLEMENTED status, so a subclass overrides
   * only the calls it serves. Because bindService is final, every subclass is exposed through the
   * same twenty-entry dispatch table.
   */
  public static abstract class HelloServiceImplBase implements io.grpc.BindableService {

    /**
     * Default: reports UNIMPLEMENTED for this method through responseObserver and ignores the
     * request. An override must eventually end the call through responseObserver with onCompleted
     * or onError.
     */
    public void helloUnitarySuccessSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_SUCCESS_SYNC, responseObserver);
    }

    /**
     * Same unimplemented default, tied to its own descriptor so the reported status names the
     * right method.
     */
    public void helloUnitarySuccessFutureDirect(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT, responseObserver);
    }

    /**
     * Unimplemented default; an override that never completes responseObserver leaves the client
     * waiting until its deadline, if it set one.
     */
    public void helloUnitarySuccessFutureCallback(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK, responseObserver);
    }

    /**
     * Unimplemented default for this unary method.
     */
    public void helloUnitarySuccessAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_SUCCESS_ASYNC, responseObserver);
    }

    /**
     * Unimplemented default. A subclass that ends the call with an error must do so through
     * responseObserver.onError.
     */
    public void helloUnitaryFailureSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_FAILURE_SYNC, responseObserver);
    }

    /**
     * Unimplemented default for this unary method.
     */
    public void helloUnitaryFailureFutureDirect(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT, responseObserver);
    }

    /**
     * Unimplemented default for this unary method.
     */
    public void helloUnitaryFailureFutureCallback(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK, responseObserver);
    }

    /**
     * Unimplemented default; the last of the eight unary handlers, id 7.
     */
    public void helloUnitaryFailureAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_UNITARY_FAILURE_ASYNC, responseObserver);
    }

    /**
     * Client-streaming default: reports UNIMPLEMENTED to responseObserver and returns an observer
     * that ignores whatever the client sends. An override must return its own observer, which gRPC
     * then feeds each incoming request.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingSuccessSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_CLIENT_STREAMING_SUCCESS_SYNC, responseObserver);
    }

    /**
     * Unimplemented client-streaming default; the returned observer receives nothing useful from
     * it.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingSuccessAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC, responseObserver);
    }

    /**
     * Unimplemented client-streaming default.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingFailureSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_CLIENT_STREAMING_FAILURE_SYNC, responseObserver);
    }

    /**
     * Unimplemented client-streaming default, id 15.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingFailureAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_CLIENT_STREAMING_FAILURE_ASYNC, responseObserver);
    }

    /**
     * Server-streaming default reuses the unary unimplemented helper: that helper needs only the
     * descriptor and the response observer, and a server-streaming method has that same
     * single-request signature. An override may call onNext any number of times before completing.
     */
    public void helloServerStreamingSuccessSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_SERVER_STREAMING_SUCCESS_SYNC, responseObserver);
    }

    /**
     * Unimplemented server-streaming default.
     */
    public void helloServerStreamingSuccessAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_SERVER_STREAMING_SUCCESS_ASYNC, responseObserver);
    }

    /**
     * Unimplemented server-streaming default.
     */
    public void helloServerStreamFailureSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_SERVER_STREAM_FAILURE_SYNC, responseObserver);
    }

    /**
     * Unimplemented server-streaming default, id 11.
     */
    public void helloServerStreamFailureAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_HELLO_SERVER_STREAM_FAILURE_ASYNC, responseObserver);
    }

    /**
     * Bidirectional default: same pattern as the client-streaming ones, returning an observer that
     * ignores requests after reporting UNIMPLEMENTED. An override may write responses while
     * requests are still arriving.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingSuccessSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC, responseObserver);
    }

    /**
     * Unimplemented bidirectional default.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingSuccessAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC, responseObserver);
    }

    /**
     * Unimplemented bidirectional default.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingFailureSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_BI_DIR_STREAMING_FAILURE_SYNC, responseObserver);
    }

    /**
     * Unimplemented bidirectional default, id 19.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingFailureAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncUnimplementedStreamingCall(METHOD_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC, responseObserver);
    }

    /**
     * Builds the definition a gRPC server registers. It wraps each of the twenty descriptors with
     * the ServerCalls helper that matches its type (asyncUnaryCall for UNARY,
     * asyncClientStreamingCall for CLIENT_STREAMING, and so on) and a fresh MethodHandlers whose
     * id names the method of this instance to call.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Registration order does not matter, because dispatch uses the METHODID constant, not the
      // position. That is why the client-streaming entries can come before the server-streaming
      // ones even though their ids, 12 to 15, are higher than 8 to 11. gRPC's builder checks these
      // entries against the service descriptor, so a descriptor listed there without an addMethod
      // here, or the reverse, fails at build.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_HELLO_UNITARY_SUCCESS_SYNC,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_SUCCESS_SYNC)))
          .addMethod(
            METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT)))
          .addMethod(
            METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK)))
          .addMethod(
            METHOD_HELLO_UNITARY_SUCCESS_ASYNC,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_SUCCESS_ASYNC)))
          .addMethod(
            METHOD_HELLO_UNITARY_FAILURE_SYNC,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_FAILURE_SYNC)))
          .addMethod(
            METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_FAILURE_FUTURE_DIRECT)))
          .addMethod(
            METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK)))
          .addMethod(
            METHOD_HELLO_UNITARY_FAILURE_ASYNC,
            asyncUnaryCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_UNITARY_FAILURE_ASYNC)))
          .addMethod(
            METHOD_HELLO_CLIENT_STREAMING_SUCCESS_SYNC,
            asyncClientStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_CLIENT_STREAMING_SUCCESS_SYNC)))
          .addMethod(
            METHOD_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC,
            asyncClientStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC)))
          .addMethod(
            METHOD_HELLO_CLIENT_STREAMING_FAILURE_SYNC,
            asyncClientStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_CLIENT_STREAMING_FAILURE_SYNC)))
          .addMethod(
            METHOD_HELLO_CLIENT_STREAMING_FAILURE_ASYNC,
            asyncClientStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_CLIENT_STREAMING_FAILURE_ASYNC)))
          .addMethod(
            METHOD_HELLO_SERVER_STREAMING_SUCCESS_SYNC,
            asyncServerStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_SERVER_STREAMING_SUCCESS_SYNC)))
          .addMethod(
            METHOD_HELLO_SERVER_STREAMING_SUCCESS_ASYNC,
            asyncServerStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_SERVER_STREAMING_SUCCESS_ASYNC)))
          .addMethod(
            METHOD_HELLO_SERVER_STREAM_FAILURE_SYNC,
            asyncServerStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_SERVER_STREAM_FAILURE_SYNC)))
          .addMethod(
            METHOD_HELLO_SERVER_STREAM_FAILURE_ASYNC,
            asyncServerStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_SERVER_STREAM_FAILURE_ASYNC)))
          .addMethod(
            METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC,
            asyncBidiStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC)))
          .addMethod(
            METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC,
            asyncBidiStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC)))
          .addMethod(
            METHOD_HELLO_BI_DIR_STREAMING_FAILURE_SYNC,
            asyncBidiStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_BI_DIR_STREAMING_FAILURE_SYNC)))
          .addMethod(
            METHOD_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC,
            asyncBidiStreamingCall(
              new MethodHandlers<
                com.pelbedor.scope.rules.proto.HelloRequest,
                com.pelbedor.scope.rules.proto.HelloResponse>(
                  this, METHODID_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC)))
          .build();
    }
  }

  /**
   * Non-blocking stub that covers all twenty methods. Each call starts a new ClientCall with this
   * stub's call options and returns at once; results arrive on the caller's observer, on a gRPC
   * thread or the configured executor.
   */
  public static final class HelloServiceStub extends io.grpc.stub.AbstractStub<HelloServiceStub> {
    /**
     * Used by newStub; the call options start at their defaults.
     */
    private HelloServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used by build to make a copy that carries changed call options.
     */
    private HelloServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this whenever a with... method (deadline, executor, interceptors and the
     * like) asks for a copy with new options. Each configured stub is therefore a new instance,
     * and the original keeps its options.
     */
    @java.lang.Override
    protected HelloServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new HelloServiceStub(channel, callOptions);
    }

    /**
     * Starts the unary call and returns without waiting. The single response and then completion,
     * or an error, arrive on responseObserver.
     */
    public void helloUnitarySuccessSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_SYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Same asynchronous unary pattern; a new ClientCall is created for each invocation, so
     * concurrent calls on one stub do not share state.
     */
    public void helloUnitarySuccessFutureDirect(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT, getCallOptions()), request, responseObserver);
    }

    /**
     * Asynchronous unary call; the options in effect are read from the stub when the call is made.
     */
    public void helloUnitarySuccessFutureCallback(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK, getCallOptions()), request, responseObserver);
    }

    /**
     * Asynchronous unary call through the channel.
     */
    public void helloUnitarySuccessAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_ASYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Asynchronous unary call; an error status reaches responseObserver.onError rather than being
     * thrown here.
     */
    public void helloUnitaryFailureSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_SYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Asynchronous unary call; failures arrive through responseObserver.onError.
     */
    public void helloUnitaryFailureFutureDirect(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT, getCallOptions()), request, responseObserver);
    }

    /**
     * Asynchronous unary call; failures arrive through responseObserver.onError.
     */
    public void helloUnitaryFailureFutureCallback(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK, getCallOptions()), request, responseObserver);
    }

    /**
     * Asynchronous unary call; failures arrive through responseObserver.onError.
     */
    public void helloUnitaryFailureAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_ASYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Returns the observer the caller writes requests to. Calling onCompleted on it ends the
     * client's side of the stream, after which the single response comes to responseObserver.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingSuccessSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncClientStreamingCall(
          getChannel().newCall(METHOD_HELLO_CLIENT_STREAMING_SUCCESS_SYNC, getCallOptions()), responseObserver);
    }

    /**
     * Client-streaming call; requests go to the returned observer and the one reply goes to
     * responseObserver.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingSuccessAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncClientStreamingCall(
          getChannel().newCall(METHOD_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC, getCallOptions()), responseObserver);
    }

    /**
     * Client-streaming call; the caller may also end the stream early with onError on the returned
     * observer.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingFailureSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncClientStreamingCall(
          getChannel().newCall(METHOD_HELLO_CLIENT_STREAMING_FAILURE_SYNC, getCallOptions()), responseObserver);
    }

    /**
     * Client-streaming call; requests go to the returned observer and the reply or error goes to
     * responseObserver.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloClientStreamingFailureAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncClientStreamingCall(
          getChannel().newCall(METHOD_HELLO_CLIENT_STREAMING_FAILURE_ASYNC, getCallOptions()), responseObserver);
    }

    /**
     * Sends the one request and returns; responseObserver then gets onNext for each streamed
     * response and finally onCompleted or onError.
     */
    public void helloServerStreamingSuccessSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncServerStreamingCall(
          getChannel().newCall(METHOD_HELLO_SERVER_STREAMING_SUCCESS_SYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming call; responses arrive one by one on responseObserver.
     */
    public void helloServerStreamingSuccessAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncServerStreamingCall(
          getChannel().newCall(METHOD_HELLO_SERVER_STREAMING_SUCCESS_ASYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming call; an error may arrive after some responses have already been delivered.
     */
    public void helloServerStreamFailureSync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncServerStreamingCall(
          getChannel().newCall(METHOD_HELLO_SERVER_STREAM_FAILURE_SYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming call; responses arrive on responseObserver until onCompleted or onError.
     */
    public void helloServerStreamFailureAsync(com.pelbedor.scope.rules.proto.HelloRequest request,
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      asyncServerStreamingCall(
          getChannel().newCall(METHOD_HELLO_SERVER_STREAM_FAILURE_ASYNC, getCallOptions()), request, responseObserver);
    }

    /**
     * Bidirectional call: the returned observer carries requests, and responseObserver receives
     * responses as they come, independent of how many requests have been sent.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingSuccessSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncBidiStreamingCall(
          getChannel().newCall(METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC, getCallOptions()), responseObserver);
    }

    /**
     * Bidirectional call with the same observer pairing.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingSuccessAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncBidiStreamingCall(
          getChannel().newCall(METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC, getCallOptions()), responseObserver);
    }

    /**
     * Bidirectional call; either side may end with an error, which reaches
     * responseObserver.onError.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingFailureSync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncBidiStreamingCall(
          getChannel().newCall(METHOD_HELLO_BI_DIR_STREAMING_FAILURE_SYNC, getCallOptions()), responseObserver);
    }

    /**
     * Bidirectional call; the last of the twenty async methods.
     */
    public io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloRequest> helloBiDirStreamingFailureAsync(
        io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse> responseObserver) {
      return asyncBidiStreamingCall(
          getChannel().newCall(METHOD_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC, getCallOptions()), responseObserver);
    }
  }

  /**
   * Stub whose calls block the calling thread. It offers only the eight unary and four
   * server-streaming methods.
   */
  public static final class HelloServiceBlockingStub extends io.grpc.stub.AbstractStub<HelloServiceBlockingStub> {
    /**
     * Used by newBlockingStub; the call options start at their defaults.
     */
    private HelloServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used by build to make a copy that carries changed call options.
     */
    private HelloServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns a blocking stub copy; with... calls on the stub route through here.
     */
    @java.lang.Override
    protected HelloServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new HelloServiceBlockingStub(channel, callOptions);
    }

    /**
     * Waits until the response arrives and returns it; a non-OK status is thrown as a
     * StatusRuntimeException instead of being returned.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitarySuccessSync(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_SUCCESS_SYNC, getCallOptions(), request);
    }

    /**
     * Blocking unary call; a deadline set through the stub's options bounds how long it waits.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitarySuccessFutureDirect(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT, getCallOptions(), request);
    }

    /**
     * Blocking unary call through the shared channel.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitarySuccessFutureCallback(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK, getCallOptions(), request);
    }

    /**
     * Blocking unary call through the shared channel.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitarySuccessAsync(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_SUCCESS_ASYNC, getCallOptions(), request);
    }

    /**
     * Blocking unary call; an error status from the server reaches the caller as a thrown
     * StatusRuntimeException.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitaryFailureSync(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_FAILURE_SYNC, getCallOptions(), request);
    }

    /**
     * Blocking unary call; an error surfaces as a thrown StatusRuntimeException.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitaryFailureFutureDirect(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT, getCallOptions(), request);
    }

    /**
     * Blocking unary call; an error surfaces as a thrown StatusRuntimeException.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitaryFailureFutureCallback(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK, getCallOptions(), request);
    }

    /**
     * Blocking unary call; an error surfaces as a thrown StatusRuntimeException.
     */
    public com.pelbedor.scope.rules.proto.HelloResponse helloUnitaryFailureAsync(com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_HELLO_UNITARY_FAILURE_ASYNC, getCallOptions(), request);
    }

    /**
     * Returns an iterator over the streamed responses. hasNext and next block while waiting for
     * the next message, and an error status is thrown from them as a StatusRuntimeException.
     */
    public java.util.Iterator<com.pelbedor.scope.rules.proto.HelloResponse> helloServerStreamingSuccessSync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingServerStreamingCall(
          getChannel(), METHOD_HELLO_SERVER_STREAMING_SUCCESS_SYNC, getCallOptions(), request);
    }

    /**
     * Blocking server-streaming call; responses are pulled through the returned iterator.
     */
    public java.util.Iterator<com.pelbedor.scope.rules.proto.HelloResponse> helloServerStreamingSuccessAsync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingServerStreamingCall(
          getChannel(), METHOD_HELLO_SERVER_STREAMING_SUCCESS_ASYNC, getCallOptions(), request);
    }

    /**
     * Blocking server-streaming call; an error may be thrown by the iterator after earlier
     * elements were returned normally.
     */
    public java.util.Iterator<com.pelbedor.scope.rules.proto.HelloResponse> helloServerStreamFailureSync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingServerStreamingCall(
          getChannel(), METHOD_HELLO_SERVER_STREAM_FAILURE_SYNC, getCallOptions(), request);
    }

    /**
     * Blocking server-streaming call; responses are pulled through the returned iterator.
     */
    public java.util.Iterator<com.pelbedor.scope.rules.proto.HelloResponse> helloServerStreamFailureAsync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return blockingServerStreamingCall(
          getChannel(), METHOD_HELLO_SERVER_STREAM_FAILURE_ASYNC, getCallOptions(), request);
    }
  }

  /**
   * Stub that returns a Guava ListenableFuture per call; it offers only the eight unary methods.
   */
  public static final class HelloServiceFutureStub extends io.grpc.stub.AbstractStub<HelloServiceFutureStub> {
    /**
     * Used by newFutureStub; the call options start at their defaults.
     */
    private HelloServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used by build to make a copy that carries changed call options.
     */
    private HelloServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns a future stub copy; with... calls on the stub route through here.
     */
    @java.lang.Override
    protected HelloServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new HelloServiceFutureStub(channel, callOptions);
    }

    /**
     * Returns a ListenableFuture at once. It completes with the response or fails with the call's
     * status as an exception, and cancelling the future cancels the call.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitarySuccessSync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_SYNC, getCallOptions()), request);
    }

    /**
     * Future-based unary call; callers may attach listeners or block on get.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitarySuccessFutureDirect(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT, getCallOptions()), request);
    }

    /**
     * Future-based unary call.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitarySuccessFutureCallback(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK, getCallOptions()), request);
    }

    /**
     * Future-based unary call.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitarySuccessAsync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_SUCCESS_ASYNC, getCallOptions()), request);
    }

    /**
     * Future-based unary call; a failing status makes get throw an ExecutionException that wraps
     * the status exception.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitaryFailureSync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_SYNC, getCallOptions()), request);
    }

    /**
     * Future-based unary call; a failure completes the future exceptionally.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitaryFailureFutureDirect(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT, getCallOptions()), request);
    }

    /**
     * Future-based unary call; a failure completes the future exceptionally.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitaryFailureFutureCallback(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK, getCallOptions()), request);
    }

    /**
     * Future-based unary call; a failure completes the future exceptionally.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.pelbedor.scope.rules.proto.HelloResponse> helloUnitaryFailureAsync(
        com.pelbedor.scope.rules.proto.HelloRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_HELLO_UNITARY_FAILURE_ASYNC, getCallOptions()), request);
    }
  }

  /**
   * Ids that MethodHandlers switches on, so each must be unique. Ids 0 to 11 are served by the
   * single-request invoke and ids 12 to 19 by the observer-returning invoke; pairing an id with
   * the other kind of ServerCalls helper in bindService would reach that switch's default.
   */
  private static final int METHODID_HELLO_UNITARY_SUCCESS_SYNC = 0;
  private static final int METHODID_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT = 1;
  private static final int METHODID_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK = 2;
  private static final int METHODID_HELLO_UNITARY_SUCCESS_ASYNC = 3;
  private static final int METHODID_HELLO_UNITARY_FAILURE_SYNC = 4;
  private static final int METHODID_HELLO_UNITARY_FAILURE_FUTURE_DIRECT = 5;
  private static final int METHODID_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK = 6;
  private static final int METHODID_HELLO_UNITARY_FAILURE_ASYNC = 7;
  /**
   * The server-streaming ids come before the client-streaming ones. The ranges are contiguous, but
   * nothing relies on that, since each switch matches on the constants themselves.
   */
  private static final int METHODID_HELLO_SERVER_STREAMING_SUCCESS_SYNC = 8;
  private static final int METHODID_HELLO_SERVER_STREAMING_SUCCESS_ASYNC = 9;
  private static final int METHODID_HELLO_SERVER_STREAM_FAILURE_SYNC = 10;
  private static final int METHODID_HELLO_SERVER_STREAM_FAILURE_ASYNC = 11;
  /**
   * Client-streaming ids, served by the observer-returning invoke.
   */
  private static final int METHODID_HELLO_CLIENT_STREAMING_SUCCESS_SYNC = 12;
  private static final int METHODID_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC = 13;
  private static final int METHODID_HELLO_CLIENT_STREAMING_FAILURE_SYNC = 14;
  private static final int METHODID_HELLO_CLIENT_STREAMING_FAILURE_ASYNC = 15;
  /**
   * Bidirectional ids, also served by the observer-returning invoke.
   */
  private static final int METHODID_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC = 16;
  private static final int METHODID_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC = 17;
  private static final int METHODID_HELLO_BI_DIR_STREAMING_FAILURE_SYNC = 18;
  private static final int METHODID_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC = 19;

  /**
   * One class implements all four ServerCalls handler interfaces, so bindService can build the
   * same type for every entry. Which invoke gRPC actually calls depends on the helper the handler
   * was wrapped with.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The instance whose methods are called; the twenty handlers made by one bindService call all
     * share it.
     */
    private final HelloServiceImplBase serviceImpl;
    /**
     * Fixed at construction; selects the branch in either invoke.
     */
    private final int methodId;

    MethodHandlers(HelloServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Entry point for unary and server-streaming calls: gRPC passes the single decoded request.
     * The unchecked casts hold because bindService pairs these ids only with
     * HelloRequest/HelloResponse descriptors.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Example: a call to
      // com.pelbedor.scope.rules.proto.HelloService/helloServerStreamingSuccessSync reaches the
      // handler built with id 8 and runs the METHODID_HELLO_SERVER_STREAMING_SUCCESS_SYNC branch
      // below.
      switch (methodId) {
        case METHODID_HELLO_UNITARY_SUCCESS_SYNC:
          serviceImpl.helloUnitarySuccessSync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          // Each break keeps control from falling into the next case, which would call a second
          // service method for the same request.
          break;
        case METHODID_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT:
          serviceImpl.helloUnitarySuccessFutureDirect((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK:
          serviceImpl.helloUnitarySuccessFutureCallback((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_UNITARY_SUCCESS_ASYNC:
          serviceImpl.helloUnitarySuccessAsync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_UNITARY_FAILURE_SYNC:
          serviceImpl.helloUnitaryFailureSync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_UNITARY_FAILURE_FUTURE_DIRECT:
          serviceImpl.helloUnitaryFailureFutureDirect((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK:
          serviceImpl.helloUnitaryFailureFutureCallback((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_UNITARY_FAILURE_ASYNC:
          serviceImpl.helloUnitaryFailureAsync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        // Server-streaming methods share this overload with the unary ones because they too
        // receive exactly one request.
        case METHODID_HELLO_SERVER_STREAMING_SUCCESS_SYNC:
          serviceImpl.helloServerStreamingSuccessSync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_SERVER_STREAMING_SUCCESS_ASYNC:
          serviceImpl.helloServerStreamingSuccessAsync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_SERVER_STREAM_FAILURE_SYNC:
          serviceImpl.helloServerStreamFailureSync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        case METHODID_HELLO_SERVER_STREAM_FAILURE_ASYNC:
          serviceImpl.helloServerStreamFailureAsync((com.pelbedor.scope.rules.proto.HelloRequest) request,
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
          break;
        // Reached only if bindService wrapped an id from 12 to 19, or an unknown id, with
        // asyncUnaryCall or asyncServerStreamingCall.
        default:
          // Fails loudly rather than leaving the call unanswered.
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls: gRPC calls it once when the call
     * starts, then feeds each incoming request to the returned observer while the service writes
     * replies to responseObserver.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Each case returns directly, so no break is needed.
      switch (methodId) {
        case METHODID_HELLO_CLIENT_STREAMING_SUCCESS_SYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloClientStreamingSuccessSync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloClientStreamingSuccessAsync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_CLIENT_STREAMING_FAILURE_SYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloClientStreamingFailureSync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_CLIENT_STREAMING_FAILURE_ASYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloClientStreamingFailureAsync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloBiDirStreamingSuccessSync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloBiDirStreamingSuccessAsync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_BI_DIR_STREAMING_FAILURE_SYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloBiDirStreamingFailureSync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        case METHODID_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.helloBiDirStreamingFailureAsync(
              (io.grpc.stub.StreamObserver<com.pelbedor.scope.rules.proto.HelloResponse>) responseObserver);
        // Reached only if an id from 0 to 11, or an unknown id, were wrapped with a
        // client-streaming or bidirectional helper.
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Hands the protobuf file descriptor to the service descriptor as its schema, so tools such as
   * gRPC server reflection can look up the service's message definitions.
   */
  private static final class HelloServiceDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier {
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Fetched from HelloServiceOuterClass each time it is asked for, not when the service
      // descriptor is built.
      return com.pelbedor.scope.rules.proto.HelloServiceOuterClass.getDescriptor();
    }
  }

  /**
   * Cached service descriptor. It is volatile so that a thread reading it without the lock sees
   * the fully built object published by the thread that built it.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Double-checked lazy initialisation: the first caller builds the descriptor, and later callers,
   * bindService among them, get the cached instance.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local so the common path costs a single volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Class lock, so that two threads that both saw null do not both build.
      synchronized (HelloServiceGrpc.class) {
        // Re-read under the lock, since another thread may have finished building while this one
        // waited.
        result = serviceDescriptor;
        if (result == null) {
          // The field is assigned only after build returns, so unlocked readers never see a
          // partial object. The twenty methods added here must match the ones bindService
          // registers, and each descriptor's service name must equal SERVICE_NAME, or build fails.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new HelloServiceDescriptorSupplier())
              .addMethod(METHOD_HELLO_UNITARY_SUCCESS_SYNC)
              .addMethod(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_DIRECT)
              .addMethod(METHOD_HELLO_UNITARY_SUCCESS_FUTURE_CALLBACK)
              .addMethod(METHOD_HELLO_UNITARY_SUCCESS_ASYNC)
              .addMethod(METHOD_HELLO_UNITARY_FAILURE_SYNC)
              .addMethod(METHOD_HELLO_UNITARY_FAILURE_FUTURE_DIRECT)
              .addMethod(METHOD_HELLO_UNITARY_FAILURE_FUTURE_CALLBACK)
              .addMethod(METHOD_HELLO_UNITARY_FAILURE_ASYNC)
              .addMethod(METHOD_HELLO_CLIENT_STREAMING_SUCCESS_SYNC)
              .addMethod(METHOD_HELLO_CLIENT_STREAMING_SUCCESS_ASYNC)
              .addMethod(METHOD_HELLO_CLIENT_STREAMING_FAILURE_SYNC)
              .addMethod(METHOD_HELLO_CLIENT_STREAMING_FAILURE_ASYNC)
              .addMethod(METHOD_HELLO_SERVER_STREAMING_SUCCESS_SYNC)
              .addMethod(METHOD_HELLO_SERVER_STREAMING_SUCCESS_ASYNC)
              .addMethod(METHOD_HELLO_SERVER_STREAM_FAILURE_SYNC)
              .addMethod(METHOD_HELLO_SERVER_STREAM_FAILURE_ASYNC)
              .addMethod(METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_SYNC)
              .addMethod(METHOD_HELLO_BI_DIR_STREAMING_SUCCESS_ASYNC)
              .addMethod(METHOD_HELLO_BI_DIR_STREAMING_FAILURE_SYNC)
              .addMethod(METHOD_HELLO_BI_DIR_STREAMING_FAILURE_ASYNC)
              .build();
        }
      }
    }
    // After the first call this is always the same cached instance.
    return result;
  }
}
