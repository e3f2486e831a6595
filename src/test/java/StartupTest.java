/*
 * Checks the main window after JavaNap.main and the login exchange with the server played through
 * ClientHarness. All tests share one client and open a new connection with connect each time. The
 * first two end with the server side closed and the client disconnected, so the next connect
 * starts clean. The last two check that neither the network thread nor the event thread is left
 * stuck after a refusal or a dropped link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {
  static ClientHarness client;

  @BeforeClass
  public static void start() throws Exception {
    client = ClientHarness.start();
  }

  @Test
  public void mainWindowOpensWithItsTabsAndTheSettings() throws Exception {
    assertTrue(JavaNap.mainWindow.isVisible());
    assertEquals("Info", JavaNap.tabbedPane.getTitleAt(0));
    assertEquals("Search", JavaNap.tabbedPane.getTitleAt(1));
    assertEquals("File Transfer", JavaNap.tabbedPane.getTitleAt(2));
    // The Search tab stays disabled until a login.
    assertFalse(JavaNap.tabbedPane.isEnabledAt(1));
    // Three labels: index 0 names the server and index 2 counts files.
    assertEquals(3, JavaNap.statusBar.getComponentCount());
    assertEquals("guest@localhost", Globals.eMail);
  }

  @Test
  public void registrationIsSentWithTheEmailAndKeptForTheNextStart() throws Exception {
    // With registered 0 the client registers the nick (7, then 6) instead of logging in.
    Globals.registered = 0;
    client.connect();
    assertEquals("guest", client.expect(7));
    client.send(8, "");
    // Fields of 6: nick, password, data port, quoted client name, link type, e-mail.
    assertEquals("guest secret " + Globals.dataPort + " \"JavaNap v0.0\" 0 guest@localhost",
        client.expect(6));
    client.send(3, "guest@localhost");
    // The second number of 214 becomes the "Files:" label.
    client.send(214, "2 5 1");
    ClientHarness.waitFor("the status bar", () ->
        ((JLabel)JavaNap.statusBar.getComponent(2)).getText().equals("Files: 5"));
    assertEquals("Server: localhost", ((JLabel)JavaNap.statusBar.getComponent(0)).getText());

    // A write followed by a read keeps registered=1, which the client set when the server accepted
    // the login with 3.
    Config.write();
    Config.read();
    assertEquals(1, Globals.registered);
    assertTrue(Files.readString(Paths.get("appProperties")).contains("registered=1"));
    // The client has to notice the closed link on its own before the next test connects.
    client.conn.close();
    ClientHarness.waitFor("the disconnect", () -> !Network.isConnected);
  }

  @Test
  public void refusedNickDisconnectsFromTheNetworkThreadWithoutHanging() throws Exception {
    Globals.registered = 0;
    client.connect();
    client.expect(7);
    // Code 9 refuses the nick; the client must then close its side, which the -1 below proves.
    client.send(9, "");
    ClientHarness.waitFor("the network thread to end",
        () -> !Network.thread.isAlive() && !Network.isConnected);
    assertEquals(-1, client.in.read());

    // A later Connect starts a new connection at once.
    client.connect();
    assertEquals("guest", client.expect(7));
    client.conn.close();
  }

  @Test
  public void connectJustAsTheServerDropsTheLinkDoesNotFreeze() throws Exception {
    client.connect();
    // connect runs Network.connect through onEdt with a 30 second limit, so a frozen event thread
    // fails a round instead of hanging.
    for (int i = 0; i < 20; i++) {
      client.expect(7);
      client.conn.close();
      client.connect();
    }
    client.conn.close();
  }
}
