package com.pelbedor.scope.rules;

import com.pelbedor.scope.rules.proto.HelloRequest;
import com.pelbedor.scope.rules.proto.HelloResponse;
import com.pelbedor.scope.rules.proto.HelloServiceGrpc;
import com.pelbedor.scope.rules.proto.HelloServiceOuterClass;

import com.google.protobuf.Descriptors;

import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The gRPC fixtures serve a real call through the harness's start and shutdown.
 */
public class GrpcFixtureTest {

  @Test
  public void helloServiceAnswersAndStops() {
    final String name = InProcessServerBuilder.generateName();
    final Server server = AbstractScopeAgentRuleTest.startGrpcMockServer(InProcessServerBuilder.forName(name)
      .addService(new HelloServiceGrpc.HelloServiceImplBase() {
        @Override
        public void helloUnitarySuccessSync(HelloRequest request, StreamObserver<HelloResponse> responseObserver) {
          responseObserver.onNext(HelloResponse.newBuilder().setGreeting("Hello " + request.getFirstName()).build());
          responseObserver.onCompleted();
        }
      }).build());
    final ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
    try {
      final HelloResponse response = HelloServiceGrpc.newBlockingStub(channel)
        .helloUnitarySuccessSync(HelloRequest.newBuilder().setFirstName("Ada").setLastName("Lovelace").build());
      assertThat(response.getGreeting()).isEqualTo("Hello Ada");
    } finally {
      channel.shutdownNow();
    }
    assertThat(AbstractScopeAgentRuleTest.shutdownGrpcMockServer(server)).isTrue();
    assertThat(server.isTerminated()).isTrue();
  }

  @Test
  public void handWrittenStubsMatchTheProto() {
    // HelloServiceGrpc is kept by hand; each of its call types must be the one the proto declares.
    final Descriptors.ServiceDescriptor service = HelloServiceOuterClass.getDescriptor().findServiceByName("HelloService");
    assertThat(service.getMethods()).hasSize(HelloServiceGrpc.getServiceDescriptor().getMethods().size());
    for (MethodDescriptor<?, ?> method : HelloServiceGrpc.getServiceDescriptor().getMethods()) {
      final Descriptors.MethodDescriptor declared = service.findMethodByName(method.getBareMethodName());
      assertThat(declared).as(method.getFullMethodName()).isNotNull();
      assertThat(declared.isClientStreaming()).as(method.getFullMethodName()).isEqualTo(!method.getType().clientSendsOneMessage());
      assertThat(declared.isServerStreaming()).as(method.getFullMethodName()).isEqualTo(!method.getType().serverSendsOneMessage());
    }
  }
}
