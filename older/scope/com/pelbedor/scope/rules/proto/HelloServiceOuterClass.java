/*
 * Holds the protobuf file descriptor for a hello service schema, plus the descriptor and field
 * accessor table of each of its two message types, which generated message classes use for
 * reflection. The static block parses the embedded serialized descriptor with no dependencies and
 * receives the built root through a callback. It then picks message types by index and pairs each
 * with its accessor names. Everything is set during class loading, so the static fields are filled
 * before outside code can read them. The ExtensionRegistry overload of registerAllExtensions
 * forwards to the lite overload, whose body is empty.
 */
package com.pelbedor.scope.rules.proto;

public final class HelloServiceOuterClass {
  /**
   * Descriptor of message type at index 0, whose fields are firstName and lastName.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_pelbedor_scope_rules_proto_HelloRequest_descriptor;
  /**
   * Package-private so generated classes in this package can reach it; it resolves accessors from
   * the names FirstName and LastName.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_pelbedor_scope_rules_proto_HelloRequest_fieldAccessorTable;
  /**
   * Descriptor of message type at index 1, whose single field is greeting.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_pelbedor_scope_rules_proto_HelloResponse_descriptor;
  /**
   * Accessor table built from the name Greeting.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_pelbedor_scope_rules_proto_HelloResponse_fieldAccessorTable;

  /**
   * Returns the value that the assigner callback stored while the static block ran.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final because it is written from inside the anonymous assigner, not directly by the
   * initializer.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor split into several literals; the library joins the pieces in order
    // before parsing, so neither order nor content may change.
    String[] descriptorData = {
      "\n\022HelloService.proto\022#com.pelbedor" +
      ".scope.rules.proto\"3\n\014HelloRequest\022\021\n\tfi" +
      "rstName\030\001 \001(\t\022\020\n\010lastName\030\002 \001(\t\"!\n\rHelloR" +
      "esponse\022\020\n\010greeting\030\001 \001(\t2\354\025\n\014HelloServi" +
      "ce\022\200\001\n\027helloUnitarySuccessSync\0221.com.unde" +
      "finedlabs.scope.rules.proto.HelloRequest" +
      "\0322.com.pelbedor.scope.rules.proto.H" +
      "elloResponse\022\210\001\n\037helloUnitarySuccessFutur" +
      "eDirect\0221.com.pelbedor.scope.rules." +
      "proto.HelloRequest\0322.com.pelbedor",
      ".scope.rules.proto.HelloResponse\022\212\001\n!hell" +
      "oUnitarySuccessFutureCallback\0221.com.unde" +
      "finedlabs.scope.rules.proto.HelloRequest" +
      "\0322.com.pelbedor.scope.rules.proto.H" +
      "elloResponse\022\201\001\n\030helloUnitarySuccessAsync" +
      "\0221.com.pelbedor.scope.rules.proto.H" +
      "elloRequest\0322.com.pelbedor.scope.ru" +
      "les.proto.HelloResponse\022\200\001\n\027helloUnitaryF" +
      "ailureSync\0221.com.pelbedor.scope.rul" +
      "es.proto.HelloRequest\0322.com.undefined",
      "labs.scope.rules.proto.HelloResponse\022\210\001\n\037" +
      "helloUnitaryFailureFutureDirect\0221.com.un" +
      "definedlabs.scope.rules.proto.HelloReque" +
      "st\0322.com.pelbedor.scope.rules.proto" +
      ".HelloResponse\022\212\001\n!helloUnitaryFailureFut" +
      "ureCallback\0221.com.pelbedor.scope.ru" +
      "les.proto.HelloRequest\0322.com.undefinedla" +
      "bs.scope.rules.proto.HelloResponse\022\201\001\n\030he" +
      "lloUnitaryFailureAsync\0221.com.undefinedla" +
      "bs.scope.rules.proto.HelloRequest\0322.c",
      "om.pelbedor.scope.rules.proto.Hello" +
      "Response\022\212\001\n\037helloClientStreamingSuccessS" +
      "ync\0221.com.pelbedor.scope.rules.prot" +
      "o.HelloRequest\0322.com.pelbedor.scope" +
      ".rules.proto.HelloResponse(\001\022\213\001\n helloClie" +
      "ntStreamingSuccessAsync\0221.com.undefinedl" +
      "abs.scope.rules.proto.HelloRequest\0322.com" +
      ".pelbedor.scope.rules.proto.HelloRe" +
      "sponse(\001\022\212\001\n\037helloClientStreamingFailureSy" +
      "nc\0221.com.pelbedor.scope.rules.",
      "proto.HelloRequest\0322.com.pelbedor.s" +
      "cope.rules.proto.HelloResponse(\001\022\213\001\n helloC" +
      "lientStreamingFailureAsync\0221.com.undefine" +
      "dlabs.scope.rules.proto.HelloRequest\0322.c" +
      "om.pelbedor.scope.rules.proto.Hello" +
      "Response(\001\022\212\001\n\037helloServerStreamingSuccess" +
      "Sync\0221.com.pelbedor.scope.rules.pro" +
      "to.HelloRequest\0322.com.pelbedor.scop" +
      "e.rules.proto.HelloResponse0\001\022\213\001\n helloSe" +
      "rverStreamingSuccessAsync\0221.com.u",
      "ndefinedlabs.scope.rules.proto.HelloRequ" +
      "est\0322.com.pelbedor.scope.rules.prot" +
      "o.HelloResponse0\001\022\207\001\n\034helloServerStreamF" +
      "ailureSync\0221.com.pelbedor.scope.rul" +
      "es.proto.HelloRequest\0322.com.undefined" +
      "labs.scope.rules.proto.HelloResponse0\001\022\210\001" +
      "\n\035helloServerStreamFailureAsync\0221.com.un" +
      "definedlabs.scope.rules.proto.HelloReque" +
      "st\0322.com.pelbedor.scope.rules.proto" +
      ".HelloResponse0\001\022\213\001\n\036helloBiDirStreamingSu",
      "ccessSync\0221.com.pelbedor.scope.rule" +
      "s.proto.HelloRequest\0322.com.pelbedor" +
      ".scope.rules.proto.HelloResponse(\0010\001\022\214\001\n\037h" +
      "elloBiDirStreamingSuccessAsync\0221.com.und" +
      "efinedlabs.scope.rules.proto.HelloReques" +
      "t\0322.com.pelbedor.scope.rules.proto." +
      "HelloResponse(\0010\001\022\213\001\n\036helloBiDirStreaming" +
      "FailureSync\0221.com.pelbedor.scope.ru" +
      "les.proto.HelloRequest\0322.com.undefinedla" +
      "bs.scope.rules.proto.HelloResponse(\0010",
      "\001\022\214\001\n\037helloBiDirStreamingFailureAsync\0221.com.un" +
      "definedlabs.scope.rules.proto.HelloReque" +
      "st\0322.com.pelbedor.scope.rules.proto" +
      ".HelloResponse(\0010\001B\002P\001b\006proto3"
    };
    // The library hands the built root descriptor to this callback; returning null means no
    // extension registry is needed to reparse the data.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The empty array means the schema depends on no other file. This must run before the lines
    // below, since getDescriptor returns null until the callback has run.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // Indexes follow message declaration order in the schema, so reordering messages would
    // silently swap these descriptors.
    internal_static_com_pelbedor_scope_rules_proto_HelloRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The table derives accessor method names from these camel-case field names, for example
    // FirstName leads to getFirstName.
    internal_static_com_pelbedor_scope_rules_proto_HelloRequest_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_pelbedor_scope_rules_proto_HelloRequest_descriptor,
        new String[] { "FirstName", "LastName", });
    // Index 1 selects the second declared message type.
    internal_static_com_pelbedor_scope_rules_proto_HelloResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Pairs the second message descriptor with its single accessor name.
    internal_static_com_pelbedor_scope_rules_proto_HelloResponse_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_pelbedor_scope_rules_proto_HelloResponse_descriptor,
        new String[] { "Greeting", });
  }

  /**
   * Private so the class is never instantiated; it only holds static data.
   */
  private HelloServiceOuterClass() {}

/**
 * Empty body: calling it adds nothing to the registry.
 */
public static void registerAllExtensions(
    com.google.protobuf.ExtensionRegistryLite registry) {
  }

/**
 * An ExtensionRegistry is also an ExtensionRegistryLite, so the cast selects the overload above
 * and the call has the same empty effect.
 */
public static void registerAllExtensions(
    com.google.protobuf.ExtensionRegistry registry) {
  registerAllExtensions(
      (com.google.protobuf.ExtensionRegistryLite) registry);
}
}
