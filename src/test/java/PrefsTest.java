/*
 * Opens the Preferences dialog of a client started once by ClientHarness and checks what its OK
 * button does with good and bad input. The first test fills name, data port, link type and
 * auto-reconnect, clicks OK, then checks Globals, Config.props and that the new data port answers
 * a connection. The second gives a port that is no number and checks that a modal message appears
 * while nothing is stored and the dialog stays open. Both tests share one client, so the second
 * compares against values it reads first, not fixed ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrefsTest {
  static ClientHarness client;

  @BeforeClass
  public static void start() throws Exception {
    client = ClientHarness.start();
  }

  /* Edit -> Preferences, as the user picks it */
  static PrefsDialog open() throws Exception {
    // The first item of the second menu. The scan below runs as a later event-thread task, so it
    // sees the dialog that the click showed, and gives null if no visible PrefsDialog exists.
    JMenuItem item = JavaNap.mainWindow.getJMenuBar().getMenu(1).getItem(0);
    ClientHarness.onEdt(() -> item.doClick());
    return ClientHarness.onEdt(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof PrefsDialog && w.isVisible()) return (PrefsDialog)w;
      return null;
    });
  }

  @Test
  public void okStoresTheSettingsAndReopensTheDataPort() throws Exception {
    PrefsDialog d = open();
    // start() writes no username setting, so this name comes from the client's defaults.
    assertEquals("guest", d.userName.getText());
    // freePort closes its probe socket before returning, so the client can bind this port when OK
    // reopens the data port.
    int port = ClientHarness.freePort();
    ClientHarness.onEdt(() -> {
      d.userName.setText("newname");
      d.dataPort.setText(Integer.toString(port));
      // The stored link type is expected to equal the selected index, 8.
      d.linkType.setSelectedIndex(8);
      d.autoReconnect.setSelected(true);
    });
    ClientHarness.click(d, "OK");

    assertEquals("newname", Globals.userName);
    assertEquals(port, Globals.dataPort);
    assertEquals(8, Globals.linkType);
    assertTrue(Globals.autoReconnect);
    assertEquals("newname", Config.props.getProperty("username"));
    assertEquals(Integer.toString(port), Config.props.getProperty("dataport"));
    assertEquals("true", Config.props.getProperty("auto_reconnect"));
    // The client greets each connection on its data port with the byte '1', so this proves a
    // listener now runs on the new port.
    Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
    assertEquals('1', s.getInputStream().read());
    s.close();
  }

  @Test
  public void aDataPortThatIsNoNumberIsRefusedAndNothingStored() throws Exception {
    PrefsDialog d = open();
    String name = Globals.userName;
    int port = Globals.dataPort;
    ClientHarness.onEdt(() -> {
      d.userName.setText("other");
      d.dataPort.setText("66x");
    });
    // The refusal is a modal message box: click OK later, then find and close the box.
    SwingUtilities.invokeLater(() -> d.okButton.doClick());
    // Posting the click with invokeLater lets the test thread go on, since doClick returns only
    // after the modal box closes. The box runs its own event loop, so the polls of waitFor still
    // run on the event thread meanwhile.
    ClientHarness.waitFor("the message", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isVisible()
            && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane) {
          w.dispose();
          return true;
        }
      return false;
    });
    assertEquals(name, Globals.userName);
    assertEquals(port, Globals.dataPort);
    assertEquals(name, Config.props.getProperty("username"));
    // The refused OK leaves the dialog open.
    assertTrue(d.isVisible());
  }
}
