/*
 * JUnit tests that drive the client against a scripted server through ClientHarness. Every test
 * shares one logged-in client, set up once in start. Each test acts on the GUI on the event thread
 * and waits for the client's replies and tab changes. The tests use different channels and nicks
 * so that they do not disturb each other's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChannelTest {
  static ClientHarness client;

  @BeforeClass
  public static void start() throws Exception {
    client = ClientHarness.start();
    client.login();
  }

  /**
   * Each member string is "nick files link" and is sent as a 408 line between 405 and 409. The
   * wait ends only when the list holds every member, because the rows are filled on another
   * thread.
   */
  static ChannelWindow join(String channel, String... members) throws Exception {
    ClientHarness.onEdt(() -> { Command.parse("/join " + channel); return null; });
    assertEquals(channel, client.expect(400));
    client.send(405, channel);
    for (String m : members) client.send(408, channel + " " + m);
    client.send(409, channel);
    ClientHarness.waitFor("the channel's user list",
        () -> Chat.sessions.get(channel) != null
            && ((ChannelWindow)((ChatSession)Chat.sessions.get(channel)).window)
                .tableModel.data.size() == members.length);
    return (ChannelWindow)((ChatSession)Chat.sessions.get(channel)).window;
  }

  static String text(ChannelWindow w) throws Exception {
    return ClientHarness.onEdt(() -> ((JTextArea)w.textScrollPane.getViewport().getView()).getText());
  }

  static String nicks(ChannelWindow w) throws Exception {
    return ClientHarness.onEdt(() -> {
      String s = "";
      // Each row is a Vector whose column 0 is the nick.
      for (Object row : w.tableModel.data) s += ((Vector)row).get(0) + " ";
      return s.trim();
    });
  }

  @Test
  public void joinTalkAndPartThroughTheChannelTab() throws Exception {
    ChannelWindow w = join("#a", "guest 0 0", "alice 3 8");
    assertEquals(w, ClientHarness.onEdt(() -> JavaNap.tabbedPane.getSelectedComponent()));
    assertEquals("#a", JavaNap.tabbedPane.getTitleAt(ClientHarness.tabIndex("#a")));

    // Typed text goes to the selected tab, so it is sent as a 402 whose body starts with the
    // channel.
    ClientHarness.onEdt(() -> { JavaNap.input.setText("hello all"); JavaNap.input.postActionEvent(); return null; });
    assertEquals("#a hello all", client.expect(402));
    client.send(403, "#a guest hello all");
    client.send(410, "#a the topic");
    client.send(824, "#a alice \"waves\"");
    ClientHarness.waitFor("the action", () -> text(w).contains("* alice waves"));
    assertTrue(text(w).contains("<guest> hello all"));
    assertEquals("#a the topic", ClientHarness.onEdt(() -> JavaNap.mainWindow.getTitle()));

    // Tab completes a nick of the channel's list.
    ClientHarness.onEdt(() -> { JavaNap.input.setText("al"); Completion.completeCommandOrNick("al"); return null; });
    // Completion takes "al" from the channel's list and produces "alice: ".
    assertEquals("alice: ", JavaNap.input.getText());

    // Close only sends the 401 part request. The tab and the session go away only after the server
    // echoes 401.
    ClientHarness.click(w, "Close");
    assertEquals("#a", client.expect(401));
    client.send(401, "#a");
    ClientHarness.waitFor("the tab and the session to go",
        () -> JavaNap.tabbedPane.indexOfTab("#a") == -1 && Chat.sessions.get("#a") == null);
  }

  @Test
  public void userListStaysInNameOrderAndDropsThoseWhoLeave() throws Exception {
    ChannelWindow w = join("#b", "dave 1 0", "bob 2 8");
    // dave joined first, yet the list reads "bob dave" because it is kept in name order.
    assertEquals("bob dave", nicks(w));
    client.send(406, "#b Carl 0 7");
    // The assertion below expects this join, with link 99, to leave no row for al.
    client.send(406, "#b al 0 99");
    client.send(407, "#b dave 1 0");
    ClientHarness.waitFor("the leave", () -> text(w).contains("dave has left channel #b"));
    // "bob Carl" shows that the order ignores case: by raw character code, "C" would sort before
    // "b".
    assertEquals("bob Carl", nicks(w));
    // Column 2 of row 1 is Carl's link, and the test expects link 7 to be shown as "Cable".
    assertEquals("Cable", ClientHarness.onEdt(() -> w.tableModel.getValueAt(1, 2)));
    assertTrue(text(w).contains("Carl has joined channel #b"));
  }

  @Test
  public void privateChatTabKeepsTheViewWhereTheUserScrolled() throws Exception {
    client.send(205, "bob hello");
    ClientHarness.waitFor("bob's tab", () -> Chat.sessions.get("bob") != null);
    PrivWindow w = (PrivWindow)((ChatSession)Chat.sessions.get("bob")).window;
    ClientHarness.onEdt(() -> { JavaNap.input.setText("hi bob"); JavaNap.input.postActionEvent(); });
    assertEquals("bob hi bob", client.expect(205));

    JTextArea text = (JTextArea)w.textScrollPane.getViewport().getView();
    // Sixty lines make the text taller than the view, so the scroll bar has room to move.
    for (int i = 0; i < 60; i++) client.send(205, "bob line " + i);
    ClientHarness.waitFor("the lines", () -> text.getText().contains("> line 59"));
    JScrollBar bar = w.textScrollPane.getVerticalScrollBar();
    int middle = ClientHarness.onEdt(() -> {
      // validate lays out the new text first, so getMaximum reflects all sixty lines.
      JavaNap.mainWindow.validate();
      bar.setValue(bar.getMaximum() / 2);
      return bar.getValue();
    });
    client.send(205, "bob one more");
    ClientHarness.waitFor("the new line", () -> text.getText().contains("> one more"));
    // A line that arrives after the user has scrolled must not move the view.
    assertEquals(middle, (int)ClientHarness.onEdt(() -> bar.getValue()));
  }

  @Test
  public void whoisShowsTheDetailsAndPassesOverALineItCannotRead() throws Exception {
    ClientHarness.onEdt(() -> { Command.parse("/whois bob"); return null; });
    assertEquals("bob", client.expect(603));
    // This line cannot be parsed, and the whois reply after it must still be shown.
    client.send(604, "bob unreadable");
    // bob is in no channel
    client.send(604, "bob \"User\" 90061 \"\" \"Active\" 3 0 0 8 \"JavaNap v0.0\" 0 0 127.0.0.1"
        + " 8888 6699 bob@localhost localhost");
    ClientHarness.waitFor("the results", () -> {
      for (Window d : Window.getWindows())
        if (d instanceof InfoDialog && d.isVisible()
            && fields(d).contains("|1 day  1 hr  1 min  1 sec||Active|3|") && fields(d).contains("|bob@localhost|")) {
          d.dispose();
          return true;
        }
      return false;
    });
  }

  /**
   * Collects every JTextField's text depth-first, each followed by "|", so neighbouring fields can
   * be matched as one string.
   */
  static String fields(java.awt.Container c) {
    String s = "";
    for (java.awt.Component x : c.getComponents())
      s += x instanceof JTextField ? ((JTextField)x).getText() + "|"
          : x instanceof java.awt.Container ? fields((java.awt.Container)x) : "";
    return s;
  }
}
