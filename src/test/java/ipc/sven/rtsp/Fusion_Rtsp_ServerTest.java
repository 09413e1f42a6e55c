/*
 * Tests start a Fusion_Rtsp_Server on a free local port with a Camera callback and speak raw RTSP
 * to it over sockets. They check authentication, path translation, the RTP port range, the session
 * limit, freeing the port on delete, released callback ownership, RTSPS, and the exit status of
 * the Serve example without the native library. The shared source URI is written once before any
 * test. The request, describe and setup helpers each open a fresh connection, except that setup
 * sends two requests on one connection.
 */
package ipc.sven.rtsp;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.junit.*;

public class Fusion_Rtsp_ServerTest {
  /** Accepts admin:secret and serves a JPEG at /cam, recording every call. */
  static class Camera extends Fusion_Auth_Base {
    /**
     * Each callback appends one line, so a test can assert the exact order and arguments the
     * server passed.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public boolean authenticate(String url, String auth_type, String username, String password) {
      calls.add(url + " [" + auth_type + "] [" + username + "] [" + password + "]");
      return username.equals("admin") && password.equals("secret");
    }

    public String translate(String url, String pub_url) {
      calls.add(url + " " + pub_url);
      // Null for any other path makes the server refuse it, as the /other DESCRIBE checks.
      return pub_url.equals("/cam") ? source : null;
    }
  }

  /**
   * File URI of the temporary JPEG, set in writeJpeg before any test runs.
   */
  static String source;

  @BeforeClass
  public static void writeJpeg() throws IOException {
    File jpeg = File.createTempFile("cam", ".jpg");
    jpeg.deleteOnExit();
    // A 64x48 all-black image, since a new BufferedImage starts with zeroed pixels.
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    source = jpeg.toURI().toString();
  }

  static Rtsp_Server_Configuration_Primitive config(int port) {
    Rtsp_Server_Configuration_Primitive config = new Rtsp_Server_Configuration_Primitive();
    config.setService(Integer.toString(port));
    return config;
  }

  static int freePort() throws IOException {
    // Port 0 makes the OS pick a free port. The socket is closed on return so the server can bind
    // that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** Sends one request on the connection and returns the response with its body. */
  static String request(Socket socket, String method, String url, String userAndPassword, String headers) throws IOException {
    // A server that never answers then fails the test after 20 seconds instead of hanging it.
    socket.setSoTimeout(20000);
    // Basic credentials are the Base64 of "user:password". Null sends no Authorization header.
    String auth = userAndPassword == null ? "" : "Authorization: Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes()) + "\r\n";
    // CSeq is always 1. Each entry in headers must end in CRLF, and the final empty line ends the
    // request.
    socket.getOutputStream().write((method + " " + url + " RTSP/1.0\r\nCSeq: 1\r\n" + auth + headers + "\r\n").getBytes());
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    StringBuilder response = new StringBuilder();
    int length = 0;
    // Collects header lines up to the blank line. "Content-Length: 123" gives substring(15) "
    // 123", trimmed to 123.
    for (String line; (line = in.readLine()) != null && !line.isEmpty(); response.append(line).append('\n'))
      if (line.startsWith("Content-Length:")) length = Integer.parseInt(line.substring(15).trim());
    char[] body = new char[length];
    // read may return fewer chars than asked for, so it loops until the whole body is in.
    for (int read = 0; read < length; read += in.read(body, read, length - read));
    return response.append(body).toString();
  }

  static String describe(int port, String path, String userAndPassword) throws IOException {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      return request(socket, "DESCRIBE", "rtsp://127.0.0.1:" + port + path, userAndPassword, "");
    }
  }

  /** DESCRIBE then SETUP of the first stream on one connection, as a player does; returns the SETUP response. */
  static String setup(int port) throws IOException {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      String url = "rtsp://127.0.0.1:" + port + "/cam";
      request(socket, "DESCRIBE", url, "admin:secret", "");
      // The SETUP response's Transport header carries the server_port checked by the caller.
      return request(socket, "SETUP", url + "/stream=0", "admin:secret", "Transport: RTP/AVP;unicast;client_port=5000-5001\r\n");
    }
  }

  @Test
  public void servesAuthenticatedClientsTheTranslatedSource() throws IOException {
    int port = freePort();
    Camera camera = new Camera();
    Rtsp_Server_Configuration_Primitive config = config(port);
    // RTP ports are limited to 47100–47109 and sessions to one, both asserted below.
    config.setRtp_port_range_min(47100);
    config.setRtp_port_range_max(47109);
    config.setMax_sessions(1);
    Fusion_Rtsp_Server server = new Fusion_Rtsp_Server(camera, config);
    // Anonymous goes first, so it is the first entry in camera.calls.
    String anonymous = describe(port, "/cam", null), described = describe(port, "/cam", "admin:secret");
    assertTrue(anonymous, anonymous.startsWith("RTSP/1.0 401") && anonymous.contains("WWW-Authenticate: Basic"));
    assertTrue(described, described.startsWith("RTSP/1.0 200") && described.contains("\nm=video"));
    assertTrue(describe(port, "/cam", "admin:wrong").startsWith("RTSP/1.0 401"));
    assertFalse(describe(port, "/other", "admin:secret").startsWith("RTSP/1.0 200"));
    String url = "rtsp://127.0.0.1:" + port + "/cam";
    // Only the first three calls are compared, because the later DESCRIBEs add more. Translate
    // runs only after a successful authenticate.
    assertEquals(List.of(url + " [] [] []", url + " [Basic] [admin] [secret]", url + " /cam"), camera.calls.subList(0, 3));

    Matcher serverPort = Pattern.compile("server_port=(\\d+)").matcher(setup(port));
    assertTrue(serverPort.find());
    assertTrue(serverPort.group(), Integer.parseInt(serverPort.group(1)) >= 47100 && Integer.parseInt(serverPort.group(1)) <= 47109);
    // The first SETUP's session still fills the single slot, so a second one is expected to get
    // 503.
    assertTrue("max_sessions is 1", setup(port).startsWith("RTSP/1.0 503"));
    // Native objects are freed explicitly, not left to garbage collection.
    server.delete();
    config.delete();
    camera.delete();
  }

  @Test
  public void deleteStopsTheServerAndFreesItsPort() throws IOException {
    int port = freePort();
    Fusion_Rtsp_Server server = new Fusion_Rtsp_Server(new Camera(), config(port));
    // A second server on a port already in use must fail to start.
    assertThrows(RuntimeException.class, () -> new Fusion_Rtsp_Server(new Camera(), config(port)));
    server.delete();
    // After delete, nothing listens on the port, so connecting is refused.
    assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));
    server = new Fusion_Rtsp_Server(new Camera(), config(port));
    assertTrue(describe(port, "/cam", "admin:secret").startsWith("RTSP/1.0 200"));
    server.delete();
  }

  @Test
  public void releasedAuthOutlivesItsJavaReference() throws Exception {
    int port = freePort();
    Camera camera = new Camera();
    camera.swigReleaseOwnership();
    Fusion_Rtsp_Server server = new Fusion_Rtsp_Server(camera, config(port));
    camera = null;
    // Drops the only Java reference and forces collection. The DESCRIBE below can succeed only if
    // the released callback survived.
    System.gc();
    System.runFinalization();
    System.gc();
    assertTrue(describe(port, "/cam", "admin:secret").startsWith("RTSP/1.0 200"));
    server.delete();

    // Without overrides, the base class accepts any credentials and translates to an empty string.
    Fusion_Auth_Base base = new Fusion_Auth_Base();
    assertTrue(base.authenticate("rtsp://127.0.0.1/cam", "", "", ""));
    assertEquals("", base.translate("rtsp://127.0.0.1/cam", "/cam"));
  }

  @Test
  public void servesRtspsWithTheCertAndKeyFiles() throws Exception {
    int port = freePort();
    Path dir = Files.createTempDirectory("tls");
    String cert = dir.resolve("cert.pem").toString(), key = dir.resolve("key.pem").toString();
    Rtsp_Server_Configuration_Primitive config = config(port);
    config.setCert_file_str(cert);
    config.setKey_file_str(key);
    // The cert and key files do not exist yet, so construction must fail.
    assertThrows("no such files", RuntimeException.class, () -> new Fusion_Rtsp_Server(new Camera(), config));
    // Writes a self-signed certificate and an unencrypted key (-nodes) to the configured paths.
    // waitFor ensures both exist before the server starts.
    new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-subj", "/CN=localhost", "-keyout", key, "-out", cert).start().waitFor();
    Fusion_Rtsp_Server server = new Fusion_Rtsp_Server(new Camera(), config);
    Process client = new ProcessBuilder("openssl", "s_client", "-quiet", "-connect", "127.0.0.1:" + port).start();
    client.getOutputStream().write(("DESCRIBE rtsps://127.0.0.1:" + port + "/cam RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes());
    client.getOutputStream().flush();
    // The request has no credentials, so the first line read through TLS must be 401.
    assertEquals("RTSP/1.0 401 Unauthorized", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
    client.destroy();
    server.delete();
  }

  @Test
  public void exitsWithStatusOneWithoutTheNativeLibrary() throws Exception {
    // Runs the example from source with a library path that holds nothing, so loading the native
    // library is expected to fail. An uncaught error ends the JVM with status 1.
    assertEquals(1, new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=/none", "-cp",
        "target/classes", "examples/Serve.java", "8554", "admin", "secret", "/cam", "file:///cam.jpg").start().waitFor());
  }
}
