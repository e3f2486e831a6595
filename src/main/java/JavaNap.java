/*
 * Builds and runs the main window: a toolbar with a server field, a tabbed pane whose index 0 is
 * Info and whose indices 1 and 2 stay disabled while offline, a chat input line and a three-field
 * status bar. main reads the settings, builds the window, gives it the stored bounds and then
 * creates the Network and DataSocket. Toolbar buttons, menu items, the server field and the input
 * line all report to actionPerformed, which passes them on to menu, button or command handling or
 * sends the typed text as chat. setUIConnected and setUIDisconnected switch the connect button and
 * the tab states and can be called off the Swing thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JavaNap extends JFrame implements ActionListener, ChangeListener, Constants {
  
  private static JMenuBar menuBar;
  private static JMenu menu, submenu;
  private static JMenuItem menuItem;
  private static JCheckBoxMenuItem cbMenuItem;

  private static JButton buttons[];
  /**
   * Parallel arrays by index: each images entry names the icon file under images/ and is also the
   * button's action command.
   */
  private static String images[] = {"connect", "config", "quit", "disconnect"};
  private static String titles[] = {"Connect To Server", "Configure JavaNap", 
                                   "Exit Program", "Disconnect From Server"};
  private static ImageIcon icons[];

  private static JTextField serverEntry;
  
  private static int lastTabIndex = -1;

  public static ChatTextField input;
  public static JavaNap mainWindow;
  public static JTabbedPane tabbedPane;
  public static StatusBar statusBar;


  public JavaNap() {
    setTitle("JavaNap");
    URL url = JavaNap.class.getResource("images/JavaNap.gif");
    setIconImage(new ImageIcon(url).getImage());
    // Closing goes through windowClosing, which calls quit to ask for confirmation first.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    buildMenu();

    JPanel p0, p1;
    GridBagLayout gbl;
    GridBagConstraints c;
    p0 = new JPanel();
    p0.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    gbl = new GridBagLayout();
    c = new GridBagConstraints();
    p0.setLayout(gbl);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;

    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    addButtons(toolBar);
    // The toolbar and label keep their natural width; the server field has weightx 1 and takes all
    // extra width.
    c.weightx = 0;
    c.gridx = 0;
    gbl.setConstraints(toolBar, c);
    p0.add(toolBar);
    JLabel l = new JLabel("Server:");
    c.weightx = 0;
    c.gridx = 1;
    c.insets = new Insets(0, 40, 0, 0);
    gbl.setConstraints(l, c);
    p0.add(l);
    serverEntry = new JTextField(20);
    // Enter here reaches actionPerformed, which runs the text as a /server command.
    serverEntry.addActionListener(this);
    c.weightx = 1;
    c.gridx = 2;
    c.insets = new Insets(0, 10, 0, 0);
    gbl.setConstraints(serverEntry, c);
    p0.add(serverEntry);

    tabbedPane = new JTabbedPane();
    tabbedPane.setFont(Globals.propFont);
    tabbedPane.addChangeListener(this);
    // Tab order is fixed by these calls: Info is index 0, then the two tabs whose indices 1 and 2
    // are enabled and disabled by number below and in the connect handlers.
    InfoWindow.create();
    SearchWindow.create();
    TransferWindow.create();
    // The Search and Transfer tabs stay disabled until setUIConnected runs, as after a disconnect.
    tabbedPane.setEnabledAt(1, false);
    tabbedPane.setEnabledAt(2, false);

    JPanel p2 = new JPanel();
    p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
    input = new ChatTextField();
    input.addActionListener(this);
    // Tab is caught here for completion of the current text; it reaches this listener only because
    // the content pane's focus traversal keys are cleared below.
    input.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_TAB) return;
        Completion.completeCommandOrNick(input.getText());
      }
    });
    input.setFont(Globals.monoFont);
    input.setBackground(Globals.inputBackground);
    input.setForeground(Globals.inputForeground);
    input.setCaretColor(Globals.inputForeground);
    p2.add(input);
    p2.add(Box.createRigidArea(new Dimension(0, 6)));

    p1 = new JPanel();
    p1.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    p1.setLayout(new BorderLayout());
    p1.add(p0, BorderLayout.NORTH);
    p1.add(tabbedPane, BorderLayout.CENTER);
    p1.add(p2, BorderLayout.SOUTH);

    JPanel contentPane;
    contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(p1, BorderLayout.CENTER);
    // Emptying both traversal sets stops Tab and Shift+Tab from moving focus, so Tab stays in the
    // input line for completion.
    contentPane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                                                Collections.EMPTY_SET);
    contentPane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                                                Collections.EMPTY_SET);

    // Field 0 shows the server, 1 the user count and 2 the file count.
    statusBar = new StatusBar(3);
    contentPane.add(statusBar, BorderLayout.SOUTH);

    // Position and size go into Config.props as strings; quit calls Config.write, so the last
    // bounds are saved on exit.
    addComponentListener(new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) {
        Point p = JavaNap.this.getLocation();
        Config.props.put("main_x", Integer.toString(p.x));
        Config.props.put("main_y", Integer.toString(p.y));
      }
      public void componentResized(ComponentEvent e) {
        Dimension d = JavaNap.this.getSize();
        Config.props.put("main_width", Integer.toString(d.width));
        Config.props.put("main_height", Integer.toString(d.height));
      }
    });
  }


  private void buildMenu() {
    menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    menu = new JMenu("File");
    menu.setFont(Globals.propFont);
    menu.setMnemonic(KeyEvent.VK_F);
    menuBar.add(menu);

    menuItem = new JMenuItem("Exit", KeyEvent.VK_X);
    menuItem.setFont(Globals.propFont);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
    menuItem.addActionListener(this);
    menu.add(menuItem);
    
    menu = new JMenu("Edit");
    menu.setFont(Globals.propFont);
    menu.setMnemonic(KeyEvent.VK_E);
    menuBar.add(menu);

    menuItem = new JMenuItem("Preferences", KeyEvent.VK_P);
    menuItem.setFont(Globals.propFont);
    menuItem.addActionListener(this);
    menu.add(menuItem);
  }


  private void addButtons(JToolBar toolBar) {
    buttons = new JButton[4];
    icons = new ImageIcon[4];
    
    // All four buttons and icons are built, but only the first three go on the toolbar; index 3
    // only supplies the disconnect icon, tooltip and command that setUIConnected gives to
    // buttons[0].
    for (int i = 0; i < 4; i++) {
      URL url = JavaNap.class.getResource("images/" + images[i] + ".gif");
      icons[i] = new ImageIcon(url);
      buttons[i] = new JButton(icons[i]);
      if (i < 3) {
        toolBar.add(buttons[i]);
        buttons[i].setToolTipText(titles[i]);
        buttons[i].setActionCommand(images[i]);
        buttons[i].addActionListener(this);
      }
    }
  }


  /**
   * Sources are checked in order: menu items, toolbar buttons, the server field, and anything else
   * is taken to be the chat input line.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() instanceof JMenuItem) {
      menuAction(e);
      return;
    }
    if (e.getSource() instanceof JButton) {
      buttonAction(e);
      return;
    }
    if (e.getSource() == serverEntry) {
      String s = serverEntry.getText();
      Command.parse("/server " + s);
      return;
    }
    String s = input.getText();
    input.setText("");
    if (s.length() == 0) return;
    // Text without a leading slash is chat for the selected tab, whose title is the destination;
    // it is dropped when no chat session is current.
    if (s.charAt(0) != '/') {
      if (Chat.curSession == null) return;
      String dest = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
      // A channel window sends a public message and any other session a private one; only private
      // messages are echoed into the window here.
      int command = (Chat.curSession.window instanceof ChannelWindow) ? MSG_CLIENT_PUBLIC
          : MSG_CLIENT_PRIVMSG;
      // The text is split on NUL characters and each piece is sent as its own message, so "a\0b"
      // sends "dest a" and then "dest b".
      String p[] = s.split("\0");
      for (int i = 0; i < p.length; i++) {
        if (command == MSG_CLIENT_PRIVMSG)
          Chat.curSession.window.addText(p[i], false);
        // A failed send disconnects and drops the remaining pieces.
        if (! Network.sendMsg(command, dest + " " + p[i])) {
          Network.disconnect(false);
          return;
        }
      }
    } else { 
      Command.parse(s);
    }
  }
  

  private void menuAction(ActionEvent e) {
    String s = ((JMenuItem)e.getSource()).getText();
    // Items are matched by their visible text, so renaming an item means changing these strings
    // too.
    if (s.equals("Exit")) quit();
    else if (s.equals("Preferences")) PrefsDialog.showPrefs();
  }


  private void buttonAction(ActionEvent e) {
    // buttons[0] carries "connect" or "disconnect" depending on the last setUIConnected or
    // setUIDisconnected call.
    String a = e.getActionCommand();
    if (a.equals("connect")) {
      // Globals.curServer must be set before the connect button is used.
      Network.connect(Globals.curServer.name, Globals.curServer.port, Globals.curServer.meta);
    } else if (a.equals("disconnect")) {
      Network.disconnect(true);
    } else if (a.equals("config")) {
      PrefsDialog.showPrefs();
    } else if (a.equals("quit")) {
      quit();
    } else { 
      ((JTextField)e.getSource()).setText("");
      Command.parse(a);
    }
  } 


  /**
   * Finds the chat session whose name equals the new tab's title; a tab without one clears
   * Chat.curSession, which makes actionPerformed ignore plain chat text. Channel tabs show their
   * topic in the window title.
   */
  public void stateChanged(ChangeEvent e) {
    int i = tabbedPane.getSelectedIndex();
    String title = tabbedPane.getTitleAt(i);
    ChatSession session = (ChatSession) Chat.sessions.get(title);
    if (session != null) {
      Chat.curSession = session;
      if (session.window instanceof ChannelWindow)
        setTitle(session.name + "  " + session.topic);
      else 
        setTitle(session.name);
    } else {
      Chat.curSession = null;
      setTitle(title);
    }
    // Clears the blue unread colour that InfoWindow sets on the tab.
    tabbedPane.setForegroundAt(i, Color.BLACK);
  }


  public static void setUIConnected() {
    // Queued on the event thread and returns at once, so a network thread can call it without
    // waiting.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // buttons[0] takes index 3's icon, tooltip and command, so its next click goes to the
        // disconnect branch.
        buttons[0].setIcon(icons[3]);
        buttons[0].setToolTipText(titles[3]);
        buttons[0].setActionCommand(images[3]);
        tabbedPane.setEnabledAt(1, true);
        tabbedPane.setEnabledAt(2, true);
      }
    });    
  }


  /**
   * Touches Swing components directly, so it has to run on the event thread; setUIDisconnected
   * makes sure of that.
   */
  public static void doSetUIDisconnected() {
    buttons[0].setIcon(icons[0]);
    buttons[0].setToolTipText(titles[0]);
    buttons[0].setActionCommand(images[0]);
    statusBar.setText(0, " ");
    statusBar.setText(1, " ");
    statusBar.setText(2, " ");
    tabbedPane.setEnabledAt(1, false);
    tabbedPane.setEnabledAt(2, false);
    // Returns to the Info tab, since tabs 1 and 2 have just been disabled.
    tabbedPane.setSelectedIndex(0);
  }


  public static void setUIDisconnected() {
    // Unlike InfoWindow.showInfo, this does not wait when called from another thread.
    if (SwingUtilities.isEventDispatchThread()) {
      doSetUIDisconnected();          
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doSetUIDisconnected();
        }
      });
    }
  }


  private static void setFocus() {
    input.requestFocusInWindow();
  }
  
  
  private static void quit() {
    // Only a Yes answer saves the settings and exits; any other answer leaves the program running.
    if (JOptionPane.showConfirmDialog(mainWindow,
            "Do you really want to quit?", "JavaNap",
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      Config.write();
      System.exit(0);
    }
  }

  public static void main( String[] args ) {
    // Settings are read first so that anything they load into Globals is in place before the
    // constructor and the bounds below read it.
    Config.read();
    JavaNap.mainWindow = new JavaNap();

    mainWindow.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { quit(); }
      public void windowOpened(WindowEvent e) { setFocus(); }
    });
    // pack lays out the components, then setSize replaces the packed size with the stored one.
    mainWindow.pack(); 
    mainWindow.setLocation(Globals.mainX, Globals.mainY);
    mainWindow.setSize(Globals.mainWidth, Globals.mainHeight);
    mainWindow.setVisible(true);

    // Network objects are created only after the window is visible; the DataSocket uses the
    // configured dataPort.
    Globals.network = new Network();
    Globals.dataSocket = new DataSocket(Globals.dataPort);
  }  // end main()

}  // end class JavaNap
