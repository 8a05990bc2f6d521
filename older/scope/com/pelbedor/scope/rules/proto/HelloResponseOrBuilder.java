package com.pelbedor.scope.rules.proto;

/**
 * Read-only view shared by the message and its builder; greeting is exposed as String and raw
 * bytes.
 */
public interface HelloResponseOrBuilder extends com.google.protobuf.MessageOrBuilder {

  /**
   * <code>string greeting = 1;</code>
   */
  java.lang.String getGreeting();
  /**
   * <code>string greeting = 1;</code>
   */
  com.google.protobuf.ByteString
      getGreetingBytes();
}
