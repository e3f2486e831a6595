import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Starts the client through JavaNap.main in its working folder (target/), with an appProperties
 * that points it at a loopback socket of this test, and plays the central server on it.
 */
class ClientHarness {
  ServerSocket server;
  Socket conn;
  InputStream in;
  OutputStream out;
  Path dlDir;

  static ClientHarness start(String... settings) throws Exception {
    ClientHarness t = new ClientHarness();
    t.server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    t.server.setSoTimeout(10000);
    t.dlDir = Files.createTempDirectory("javanap-dl");
    Files.copy(Paths.get(System.getProperty("basedir"), "defaultProperties"),
        Paths.get("defaultProperties"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    String props = "servers=localhost:" + t.server.getLocalPort() + ":0\ndataport=" + freePort()
        + "\ndldir=" + t.dlDir + "\n" + String.join("\n", settings) + "\n";
    Files.write(Paths.get("appProperties"), props.getBytes(StandardCharsets.UTF_8));
    JavaNap.main(new String[0]);
    return t;
  }

  /* what the Connect button does, then the server side accepts */
  void connect() throws Exception {
    onEdt(() -> { Network.connect(Globals.curServer.name, Globals.curServer.port,
        Globals.curServer.meta); return null; });
    conn = server.accept();
    conn.setSoTimeout(10000);
    in = conn.getInputStream();
    out = conn.getOutputStream();
  }

  /* a new nick: 7, 8, 6, then the server accepts with 3 */
  void login() throws Exception {
    connect();
    expect(7);
    send(8, "");
    expect(6);
    send(3, "guest@localhost");
  }

  void send(int code, String body) throws Exception {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    out.write(new byte[] { (byte)b.length, (byte)(b.length >> 8), (byte)code, (byte)(code >> 8) });
    out.write(b);
    out.flush();
  }

  /* the body of the next message with this code; messages of other codes are passed over */
  String expect(int code) throws Exception {
    for (;;) {
      byte[] head = in.readNBytes(4);
      if (head.length < 4) fail("connection closed while waiting for " + code);
      int len = (head[0] & 0xff) | (head[1] & 0xff) << 8;
      int got = (head[2] & 0xff) | (head[3] & 0xff) << 8;
      String body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
      if (got == code) return body;
    }
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) return c.call();
    // A frozen event thread fails the test instead of hanging the run.
    FutureTask<T> f = new FutureTask<>(c);
    SwingUtilities.invokeLater(f);
    return f.get(30, TimeUnit.SECONDS);
  }

  static void onEdt(Runnable r) throws Exception {
    onEdt(Executors.callable(r));
  }

  static int freePort() throws Exception {
    try (ServerSocket free = new ServerSocket(0)) {
      return free.getLocalPort();
    }
  }

  static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (onEdt(condition)) return;
      Thread.sleep(100);
    }
    assertTrue("timed out waiting for " + what, false);
  }

  static int tabIndex(String title) throws Exception {
    return onEdt(() -> JavaNap.tabbedPane.indexOfTab(title));
  }

  /* the button of that text inside c, clicked on the event thread */
  static boolean click(java.awt.Container c, String text) throws Exception {
    for (java.awt.Component b : c.getComponents()) {
      if (b instanceof javax.swing.JButton && ((javax.swing.JButton)b).getText().equals(text)) {
        onEdt(() -> ((javax.swing.JButton)b).doClick());
        return true;
      }
      if (b instanceof java.awt.Container && click((java.awt.Container)b, text)) return true;
    }
    return false;
  }

  File file(String name) {
    return dlDir.resolve(name).toFile();
  }
}
