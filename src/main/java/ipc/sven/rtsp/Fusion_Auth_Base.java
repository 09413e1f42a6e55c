/*
 * Wraps a native authenticator through a raw pointer that each call hands to the JNI class
 * together with this object. The public constructor also connects the instance so native code can
 * call back into Java overrides of authenticate and translate. delete or finalization frees the
 * native object only while this side owns it.
 */
package ipc.sven.rtsp;

public class Fusion_Auth_Base {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Fusion_Auth_Base(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Fusion_Auth_Base obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Calling this twice is harmless: the owner flag is cleared before the native free and the
   * pointer is zeroed after it, so a second call finds 0 and does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        Fusion_Rtsp_SwigJNI.delete_Fusion_Auth_Base(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only forgets the pointer and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    Fusion_Rtsp_SwigJNI.Fusion_Auth_Base_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    Fusion_Rtsp_SwigJNI.Fusion_Auth_Base_change_ownership(this, swigCPtr, true);
  }

  public boolean authenticate(String url, String auth_type, String username, String password) {
    return Fusion_Rtsp_SwigJNI.Fusion_Auth_Base_authenticate(swigCPtr, this, url, auth_type, username, password);
  }

  public String translate(String url, String pub_url) {
    return Fusion_Rtsp_SwigJNI.Fusion_Auth_Base_translate(swigCPtr, this, url, pub_url);
  }

  public Fusion_Auth_Base() {
    this(Fusion_Rtsp_SwigJNI.new_Fusion_Auth_Base(), true);
    Fusion_Rtsp_SwigJNI.Fusion_Auth_Base_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
