/*
 * Holds a native RTSP server built from an authenticator and a configuration. Their native
 * pointers (0 for a null argument) go to the native constructor alongside the Java objects. The
 * new native object is owned here and freed once, by delete or finalization.
 */
package ipc.sven.rtsp;

public class Fusion_Rtsp_Server {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Fusion_Rtsp_Server(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Fusion_Rtsp_Server obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        Fusion_Rtsp_SwigJNI.delete_Fusion_Rtsp_Server(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Fusion_Rtsp_Server(Fusion_Auth_Base server_auth, Rtsp_Server_Configuration_Primitive config) {
    this(Fusion_Rtsp_SwigJNI.new_Fusion_Rtsp_Server(Fusion_Auth_Base.getCPtr(server_auth), server_auth, Rtsp_Server_Configuration_Primitive.getCPtr(config), config), true);
  }

}
