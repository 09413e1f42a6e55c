/*
 * Declares the native entry points that the other classes call, plus two static methods that
 * native code calls back into. Every call on a member takes the raw pointer first and then its
 * Java wrapper. Field accessors are named Class_member_set/get, and lifetime calls are named
 * new_/delete_. The static initializer runs before any of these methods is used, because the JVM
 * initializes the class on its first static call.
 */
package ipc.sven.rtsp;

public class Fusion_Rtsp_SwigJNI {
    public final static native void delete_Fusion_Auth_Base(long jarg1);
    public final static native boolean Fusion_Auth_Base_authenticate(long jarg1, Fusion_Auth_Base jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
    public final static native String Fusion_Auth_Base_translate(long jarg1, Fusion_Auth_Base jarg1_, String jarg2, String jarg3);
    public final static native long new_Fusion_Auth_Base();
    /**
     * Called once, from the Fusion_Auth_Base constructor, with mem_owner set to that object's
     * ownership flag and weak_global passed as true.
     */
    public final static native void Fusion_Auth_Base_director_connect(Fusion_Auth_Base obj, long cptr, boolean mem_owner, boolean weak_global);
    /**
     * Tells the native side whether Java now owns the object: swigTakeOwnership passes true and
     * swigReleaseOwnership passes false.
     */
    public final static native void Fusion_Auth_Base_change_ownership(Fusion_Auth_Base obj, long cptr, boolean take_or_release);
    public final static native void Rtsp_Server_Configuration_Primitive_service_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, String jarg2);
    public final static native String Rtsp_Server_Configuration_Primitive_service_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_cert_file_str_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, String jarg2);
    public final static native String Rtsp_Server_Configuration_Primitive_cert_file_str_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_key_file_str_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, String jarg2);
    public final static native String Rtsp_Server_Configuration_Primitive_key_file_str_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_session_cleanup_period_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, long jarg2);
    public final static native long Rtsp_Server_Configuration_Primitive_session_cleanup_period_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_server_backlog_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, int jarg2);
    public final static native int Rtsp_Server_Configuration_Primitive_server_backlog_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_max_threads_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, int jarg2);
    public final static native int Rtsp_Server_Configuration_Primitive_max_threads_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_max_sessions_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, long jarg2);
    public final static native long Rtsp_Server_Configuration_Primitive_max_sessions_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_rtp_port_range_min_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, long jarg2);
    public final static native long Rtsp_Server_Configuration_Primitive_rtp_port_range_min_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native void Rtsp_Server_Configuration_Primitive_rtp_port_range_max_set(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_, long jarg2);
    public final static native long Rtsp_Server_Configuration_Primitive_rtp_port_range_max_get(long jarg1, Rtsp_Server_Configuration_Primitive jarg1_);
    public final static native long new_Rtsp_Server_Configuration_Primitive();
    public final static native void delete_Rtsp_Server_Configuration_Primitive(long jarg1);
    /**
     * Each argument arrives as a pointer plus its Java wrapper, and a null wrapper arrives as
     * pointer 0 through getCPtr.
     */
    public final static native long new_Fusion_Rtsp_Server(long jarg1, Fusion_Auth_Base jarg1_, long jarg2, Rtsp_Server_Configuration_Primitive jarg2_);
    public final static native void delete_Fusion_Rtsp_Server(long jarg1);
    /**
     * Native code enters Java here, and the call dispatches virtually on self, so a subclass
     * override of authenticate runs. Without an override, Fusion_Auth_Base.authenticate sends the
     * call back out through Fusion_Auth_Base_authenticate.
     */
    public static boolean SwigDirector_Fusion_Auth_Base_authenticate(Fusion_Auth_Base self, String url, String auth_type, String username, String password) {
        return self.authenticate(url, auth_type, username, password);
    }
    /**
     * Dispatches translate the same way and returns whatever string the Java method returns.
     */
    public static String SwigDirector_Fusion_Auth_Base_translate(Fusion_Auth_Base self, String url, String pub_url) {
        return self.translate(url, pub_url);
    }

    static {
        // If loading fails, the error is printed and the whole JVM exits with status 1, so no
        // class here ever runs without the library.
        try {
                System.loadLibrary("Fusion_Rtsp_Swig");
        } catch (UnsatisfiedLinkError e) {
          System.err.println("Native code library failed to load. \n" + e);
          System.exit(1);
        }
    // Runs only after a successful load, because it is itself a native method from that library.
    swig_module_init();
    }
    private final static native void swig_module_init();
}
