/*
 * Builds a form of seven labelled settings, each preloaded from Globals and laid out by
 * Util.addLabelTextRows. OK runs store, which checks the data port before it writes anything. It
 * then writes each value to Config.props through put and copies it into Globals. The dialog closes
 * on Cancel or on a successful store, and stays open when store refuses the input. showPrefs is
 * how the dialog is opened: it packs, centres and shows it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal-less dialog that edits the settings a user would otherwise set by hand. OK stores them in
 * Globals and in Config.props, so quitting writes them to appProperties; Cancel changes nothing.
 */
public class PrefsDialog extends JDialog implements ActionListener {
  /**
   * These fields are read only by store, so their text counts for nothing until OK is pressed.
   */
  JTextField userName, password, eMail, dataPort, dlDir;
  JComboBox linkType;
  JCheckBox autoReconnect;
  JButton okButton, cancelButton;

  public PrefsDialog() {
    setTitle("Preferences");
    setResizable(false);

    userName = new JTextField(Globals.userName, 25);
    password = new JTextField(Globals.password, 25);
    eMail = new JTextField(Globals.eMail, 25);
    // The selected index into Globals.linkStr is the link type, and the index itself is what gets
    // stored.
    linkType = new JComboBox(Globals.linkStr);
    linkType.setSelectedIndex(Globals.linkType);
    dataPort = new JTextField(Integer.toString(Globals.dataPort), 6);
    dlDir = new JTextField(Globals.dlDir, 25);
    autoReconnect = new JCheckBox("", Globals.autoReconnect);
    // labels and fields pair up by position, so a new setting needs an entry at the same index in
    // both arrays.
    JLabel[] labels = { new JLabel("User name:"), new JLabel("Password:"), new JLabel("E-Mail:"),
        new JLabel("Link type:"), new JLabel("Data port:"), new JLabel("Download folder:"),
        new JLabel("Auto reconnect:") };
    JComponent[] fields = { userName, password, eMail, linkType, dataPort, dlDir, autoReconnect };
    JPanel p = new JPanel();
    p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    GridBagLayout gridbag = new GridBagLayout();
    p.setLayout(gridbag);
    Util.addLabelTextRows(labels, fields, gridbag, p);
    JPanel centerPanel = p;

    okButton = new JButton("OK");
    okButton.addActionListener(this);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    // Enter in any text field presses OK and so runs store.
    getRootPane().setDefaultButton(okButton);
    p = new JPanel();
    p.add(okButton);
    p.add(cancelButton);

    p.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    getContentPane().add(p, BorderLayout.SOUTH);
  }


  public void actionPerformed(ActionEvent e) {
    // A failed store returns before dispose, which keeps the user's input open for correction.
    // Cancel skips store entirely.
    if (e.getSource() == okButton && ! store()) return;
    dispose();
  }


  /**
   * A data port that is not a number is refused with a message, and nothing is stored. A changed
   * port is reopened, and the server told of it when connected.
   */
  private boolean store() {
    int port;
    try {
      // The port is parsed before anything is stored, so a bad port leaves every setting
      // unchanged; " 6699 " is trimmed and parsed to 6699.
      port = Integer.parseInt(dataPort.getText().trim());
    } catch (NumberFormatException e) {
      JOptionPane.showMessageDialog(this, "The data port must be a number.", "Preferences",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Globals.userName = put("username", userName.getText().trim());
    Globals.password = put("password", password.getText().trim());
    Globals.eMail = put("email", eMail.getText().trim());
    // The index goes in as text and is parsed back for Globals, e.g. index 3 is stored as "3" and
    // becomes 3.
    Globals.linkType = Integer.parseInt(put("linktype",
        Integer.toString(linkType.getSelectedIndex())));
    Globals.dlDir = put("dldir", dlDir.getText().trim());
    Globals.autoReconnect = autoReconnect.isSelected();
    put("auto_reconnect", Boolean.toString(Globals.autoReconnect));
    // The port is stored even when unchanged; only a changed one, say 6699 to 6700, reaches
    // setPort.
    put("dataport", Integer.toString(port));
    if (port != Globals.dataPort)
      Globals.dataSocket.setPort(port, true);
    return true;
  }


  /**
   * put returns its value, so one expression both records a setting and assigns it to Globals.
   */
  private static String put(String key, String value) {
    Config.props.put(key, value);
    return value;
  }


  public static void showPrefs() {
    PrefsDialog dlg = new PrefsDialog();
    // pack sizes the dialog first, so centerWindow has a real size to centre.
    dlg.pack();
    Util.centerWindow(dlg);
    dlg.setVisible(true);
  }
}
