/*
 * Starts an RTSP server on the port given as the first argument, whose callback admits only the
 * given user and password and serves only the given path, mapped to the source URI. It then prints
 * a playable URL and blocks the main thread forever to keep the server running.
 */
import ipc.sven.rtsp.Fusion_Auth_Base;
import ipc.sven.rtsp.Fusion_Rtsp_Server;
import ipc.sven.rtsp.Rtsp_Server_Configuration_Primitive;

/**
 * Serves one source over RTSP to one user: java Serve.java PORT USER PASSWORD PATH SOURCE_URI
 */
public class Serve {
  static Fusion_Rtsp_Server server;

  public static void main(String[] args) throws InterruptedException {
    Rtsp_Server_Configuration_Primitive config = new Rtsp_Server_Configuration_Primitive();
    config.setService(args[0]);
    Fusion_Auth_Base auth = new Fusion_Auth_Base() {
      public boolean authenticate(String url, String auth_type, String username, String password) {
        return username.equals(args[1]) && password.equals(args[2]);
      }

      public String translate(String url, String pub_url) {
        // Returning null for any other path means that path is not served.
        return pub_url.equals(args[3]) ? args[4] : null;
      }
    };
    // Hands the callback's lifetime to the native side, so collecting this Java wrapper cannot
    // destroy it while the server still uses it.
    auth.swigReleaseOwnership();
    server = new Fusion_Rtsp_Server(auth, config);
    System.out.println("Play rtsp://" + args[1] + ":" + args[2] + "@127.0.0.1:" + args[0] + args[3]);
    Thread.currentThread().join();
  }
}
