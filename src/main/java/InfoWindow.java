/*
 * Provides the Info tab, a read-only scrolling text area for server and status messages. create
 * must run first, because the constructor sets the static text area that showInfo writes to and
 * create adds the panel as tab 0. showInfo may be called from any thread: off the Swing event
 * thread it hands the append to that thread and waits for it to finish. Long output is trimmed and
 * the tab label is coloured to mark unread text.
 */
import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class InfoWindow extends JPanel {
  public static InfoWindow infoWindow;

  /**
   * Static and set by the constructor, so each new InfoWindow replaces the area every showInfo
   * call writes to.
   */
  private static JTextArea text;
  private static JPanel contentPane;


  public InfoWindow() {
    text = new JTextArea();
    text.setEditable(false);
    text.setFont(Globals.monoFont);
    text.setBackground(Globals.textBackground);
    text.setForeground(Globals.textForeground);
    text.setCaretColor(Globals.textForeground);
    JScrollPane scrollPane = new JScrollPane(text);
    
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
  }
  

  private static void doShowInfo(String info, boolean hasTimeStamp) {
    // Putting the caret at the end keeps the view following the newly appended text.
    text.setCaretPosition(text.getDocument().getLength());
    if (Globals.timeStamp && ! hasTimeStamp)
      text.append("[" + Util.getDate("HH:mm") + "] ");
    text.append(info + "\n");

    // Once the area passes 500 lines the first 100 are removed; for example 501 lines drop to 401.
    // Any failure in the trim is ignored.
    if (text.getLineCount() > 500)
      try {
        text.replaceRange("", 0, text.getLineStartOffset(100));
      } catch (Exception e) {}

    // Tab 0 is Info; turning its label blue marks unread output, and JavaNap.stateChanged sets it
    // back to black when selected.
    if (JavaNap.tabbedPane.getSelectedIndex() != 0)
      JavaNap.tabbedPane.setForegroundAt(0, Color.BLUE);
  }


  public static void showInfo(final String info, final boolean hasTimeStamp) {
    if (SwingUtilities.isEventDispatchThread()) {
      doShowInfo(info, hasTimeStamp);          
    } else {
      Runnable doShowInfo = new Runnable() {
        public void run() { doShowInfo(info, hasTimeStamp); }
      };
      // invokeAndWait blocks the calling thread until the text is added; if that fails the program
      // exits with status 1.
      try { SwingUtilities.invokeAndWait(doShowInfo); }
      catch (Exception e) { e.printStackTrace(); System.exit(1); }
    }
  }


  public static void create() {
    infoWindow = new InfoWindow();
    JavaNap.tabbedPane.addTab("Info", infoWindow);
    JavaNap.tabbedPane.setSelectedIndex(0);
  }

}  // end class InfoWindow
