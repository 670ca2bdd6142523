/*
 * Adapts a UIService BlockingInterface implementation to protobuf's generic BlockingService, so an
 * RPC layer holding only a method descriptor and an untyped Message can reach the typed methods.
 * Each of the three dispatching methods first checks that the descriptor belongs to UIService and
 * then switches on the method's index, 0 to 13. callBlockingMethod casts the request and forwards
 * it to the implementation. getRequestPrototype and getResponsePrototype return default instances
 * that a caller can use to parse the request and the response. The three switches must list the
 * same indices for the same RPCs, so an added or reordered RPC needs matching changes in all
 * three.
 */
package com.lanvavo.protocol;

final class UIServiceBlockingService implements com.google.protobuf.BlockingService {
    /**
     * No null check is made, so a null implementation surfaces only as a NullPointerException on
     * the first callBlockingMethod.
     */
    UIServiceBlockingService(com.lanvavo.protocol.ClientAPIProtos.UIService.BlockingInterface impl) {
      this.blockingInterface = impl;
    }
    
    @Override
    public final com.google.protobuf.Descriptors.ServiceDescriptor
        getDescriptorForType() {
      // This is the same descriptor instance that the three dispatching methods compare against by
      // identity.
      return com.lanvavo.protocol.ClientAPIProtos.UIService.getDescriptor();
    }
    
    @Override
    public final com.google.protobuf.Message callBlockingMethod(
        com.google.protobuf.Descriptors.MethodDescriptor method,
        com.google.protobuf.RpcController controller,
        com.google.protobuf.Message request)
        throws com.google.protobuf.ServiceException {
      // The comparison uses != rather than equals, so the descriptor must be the very instance
      // from UIService.getDescriptor(). A descriptor from any other service is rejected with
      // IllegalArgumentException before any cast is attempted.
      if (method.getService() != com.lanvavo.protocol.ClientAPIProtos.UIService.getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "Service.callBlockingMethod() given method descriptor for wrong " +
          "service type.");
      }
      // The index is the method's position in the service definition. For example, index 2
      // forwards to getUserIdleTime and index 13 forwards to postBackupProgressChangedEvent.
      switch(method.getIndex()) {
        case 0:
          // A request of the wrong message type fails here with ClassCastException and never
          // reaches the implementation. A ServiceException thrown by the implementation propagates
          // to the caller unchanged.
          return blockingInterface.testConnection(controller, (com.lanvavo.protocol.CommonProtos.VoidWrapper)request);
        case 1:
          return blockingInterface.requestAuthenticationData(controller, (com.lanvavo.protocol.CommonProtos.VoidWrapper)request);
        case 2:
          return blockingInterface.getUserIdleTime(controller, (com.lanvavo.protocol.CommonProtos.VoidWrapper)request);
        case 3:
          return blockingInterface.getUIHiddenTime(controller, (com.lanvavo.protocol.CommonProtos.VoidWrapper)request);
        case 4:
          return blockingInterface.getFileServerPort(controller, (com.lanvavo.protocol.CommonProtos.VoidWrapper)request);
        case 5:
          return blockingInterface.postQuotaUpdateEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.QuotaUpdateEvent)request);
        case 6:
          return blockingInterface.postUserNodesUpdateEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.UserNodesUpdateEvent)request);
        case 7:
          return blockingInterface.postStorageAllocationUpdateEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.StorageAllocationUpdateEvent)request);
        case 8:
          return blockingInterface.postNotificationEvent(controller, (com.lanvavo.protocol.CommonProtos.UserNotificationEvent)request);
        case 9:
          return blockingInterface.postRestoreConnectionStatusEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent)request);
        case 10:
          return blockingInterface.postBackupStatusEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent)request);
        case 11:
          return blockingInterface.postShutdownEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.ShutdownEvent)request);
        case 12:
          return blockingInterface.postRestoreWindowEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.RestoreWindowEvent)request);
        case 13:
          return blockingInterface.postBackupProgressChangedEvent(controller, (com.lanvavo.protocol.ClientAPIProtos.BackupProgressChangedEvent)request);
        default:
          // Only an index outside 0 to 13 reaches this line. AssertionError is an Error, so
          // handlers that catch Exception will not catch it.
          throw new java.lang.AssertionError("Can't get here.");
      }
    }
    
    @Override
    public final com.google.protobuf.Message
        getRequestPrototype(
        com.google.protobuf.Descriptors.MethodDescriptor method) {
      if (method.getService() != com.lanvavo.protocol.ClientAPIProtos.UIService.getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "Service.getRequestPrototype() given method " +
          "descriptor for wrong service type.");
      }
      // Indices 0 to 4 take a VoidWrapper and 5 to 13 take their own event types, matching the
      // casts in callBlockingMethod.
      switch(method.getIndex()) {
        case 0:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 1:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 2:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 3:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 4:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 5:
          return com.lanvavo.protocol.ClientAPIProtos.QuotaUpdateEvent.getDefaultInstance();
        case 6:
          return com.lanvavo.protocol.ClientAPIProtos.UserNodesUpdateEvent.getDefaultInstance();
        case 7:
          return com.lanvavo.protocol.ClientAPIProtos.StorageAllocationUpdateEvent.getDefaultInstance();
        case 8:
          return com.lanvavo.protocol.CommonProtos.UserNotificationEvent.getDefaultInstance();
        case 9:
          return com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent.getDefaultInstance();
        case 10:
          return com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent.getDefaultInstance();
        case 11:
          return com.lanvavo.protocol.ClientAPIProtos.ShutdownEvent.getDefaultInstance();
        case 12:
          return com.lanvavo.protocol.ClientAPIProtos.RestoreWindowEvent.getDefaultInstance();
        case 13:
          return com.lanvavo.protocol.ClientAPIProtos.BackupProgressChangedEvent.getDefaultInstance();
        default:
          throw new java.lang.AssertionError("Can't get here.");
      }
    }
    
    @Override
    public final com.google.protobuf.Message
        getResponsePrototype(
        com.google.protobuf.Descriptors.MethodDescriptor method) {
      if (method.getService() != com.lanvavo.protocol.ClientAPIProtos.UIService.getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "Service.getResponsePrototype() given method " +
          "descriptor for wrong service type.");
      }
      // Only indices 2, 3 and 4 (idle time, hidden time and file server port) answer with a
      // LongWrapper; every other RPC answers with a VoidWrapper.
      switch(method.getIndex()) {
        case 0:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 1:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 2:
          return com.lanvavo.protocol.CommonProtos.LongWrapper.getDefaultInstance();
        case 3:
          return com.lanvavo.protocol.CommonProtos.LongWrapper.getDefaultInstance();
        case 4:
          return com.lanvavo.protocol.CommonProtos.LongWrapper.getDefaultInstance();
        case 5:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 6:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 7:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 8:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 9:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 10:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 11:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 12:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        case 13:
          return com.lanvavo.protocol.CommonProtos.VoidWrapper.getDefaultInstance();
        default:
          throw new java.lang.AssertionError("Can't get here.");
      }
    }
    
    /**
     * Set once in the constructor; every call made through callBlockingMethod is forwarded to this
     * object.
     */
    private final com.lanvavo.protocol.ClientAPIProtos.UIService.BlockingInterface blockingInterface;
  }
