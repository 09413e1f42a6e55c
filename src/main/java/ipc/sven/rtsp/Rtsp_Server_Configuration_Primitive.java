/*
 * Exposes the fields of a native server configuration as get/set pairs. Each call crosses JNI, and
 * there is no Java-side copy or check, so a getter returns whatever the native object holds at
 * that moment. The public constructor creates and owns a fresh native object. An instance is
 * passed to the Fusion_Rtsp_Server constructor, which reads its pointer through getCPtr.
 */
package ipc.sven.rtsp;

public class Rtsp_Server_Configuration_Primitive {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing pointer, and cMemoryOwn decides whether delete frees it; a pointer owned
   * elsewhere must come with false.
   */
  protected Rtsp_Server_Configuration_Primitive(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, which is what a null config hands to the native server constructor.
   */
  protected static long getCPtr(Rtsp_Server_Configuration_Primitive obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * After this runs, swigCPtr is 0, and every accessor called afterwards passes 0 to native code.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        Fusion_Rtsp_SwigJNI.delete_Rtsp_Server_Configuration_Primitive(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setService(String value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_service_set(swigCPtr, this, value);
  }

  public String getService() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_service_get(swigCPtr, this);
  }

  public void setCert_file_str(String value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_cert_file_str_set(swigCPtr, this, value);
  }

  public String getCert_file_str() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_cert_file_str_get(swigCPtr, this);
  }

  public void setKey_file_str(String value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_key_file_str_set(swigCPtr, this, value);
  }

  public String getKey_file_str() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_key_file_str_get(swigCPtr, this);
  }

  public void setSession_cleanup_period(long value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_session_cleanup_period_set(swigCPtr, this, value);
  }

  public long getSession_cleanup_period() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_session_cleanup_period_get(swigCPtr, this);
  }

  /**
   * Backlog and thread count use Java int, while the cleanup period, session limit and port bounds
   * use long.
   */
  public void setServer_backlog(int value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_server_backlog_set(swigCPtr, this, value);
  }

  public int getServer_backlog() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_server_backlog_get(swigCPtr, this);
  }

  public void setMax_threads(int value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_max_threads_set(swigCPtr, this, value);
  }

  public int getMax_threads() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_max_threads_get(swigCPtr, this);
  }

  public void setMax_sessions(long value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_max_sessions_set(swigCPtr, this, value);
  }

  public long getMax_sessions() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_max_sessions_get(swigCPtr, this);
  }

  /**
   * Min and max are set separately with no ordering check here, so min 6000 with max 5000 is
   * passed through unchanged.
   */
  public void setRtp_port_range_min(long value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_rtp_port_range_min_set(swigCPtr, this, value);
  }

  public long getRtp_port_range_min() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_rtp_port_range_min_get(swigCPtr, this);
  }

  public void setRtp_port_range_max(long value) {
    Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_rtp_port_range_max_set(swigCPtr, this, value);
  }

  public long getRtp_port_range_max() {
    return Fusion_Rtsp_SwigJNI.Rtsp_Server_Configuration_Primitive_rtp_port_range_max_get(swigCPtr, this);
  }

  public Rtsp_Server_Configuration_Primitive() {
    this(Fusion_Rtsp_SwigJNI.new_Rtsp_Server_Configuration_Primitive(), true);
  }

}
