/*
 * Builds a dialog of right-aligned labels beside text fields filled from two parallel arrays, with
 * an OK button that closes it. showInfo is the way in: it constructs the dialog, packs it to its
 * contents, centres it and shows it. The constructor lays out three nested panels (labels on the
 * west, fields in the centre, the button below), and the first null in data decides how many rows
 * appear.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class InfoDialog extends JDialog implements ActionListener {
  public InfoDialog(String title, String[] label, String[] data, int columns) {
    setTitle(title);
    setResizable(false);
    
    int i;
    JPanel p;
    p = new JPanel();
    p.setLayout(new GridLayout(0, 1));
    // data must hold a null after its last entry; without one the index runs past the array end.
    // label needs at least as many entries as data has before that null.
    for (i = 0; data[i] != null; i++)
      p.add(new JLabel(label[i], SwingConstants.RIGHT));
    JPanel labelPanel = p;
    
    p = new JPanel();
    p.setLayout(new GridLayout(0, 1));
    // Uses the same null-terminated bound as the label loop, so each field lines up with its label
    // in the one-column grids.
    for (i = 0; data[i] != null; i++) {
      JTextField t = new JTextField(columns);
      p.add(t);
      t.setText(data[i]);
    }
    JPanel dataPanel = p;
    
    p = new JPanel();
    p.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
    BorderLayout bl = new BorderLayout();
    bl.setHgap(15);
    p.setLayout(bl);
    p.add(labelPanel, BorderLayout.WEST);
    p.add(dataPanel, BorderLayout.CENTER);
    JPanel centerPanel = p;
    
    JButton b;
    b = new JButton("OK");
    b.addActionListener(this);
    // Pressing Enter anywhere in the dialog clicks OK.
    getRootPane().setDefaultButton(b);
    p = new JPanel();
    p.add(b);
    JPanel bottomPanel = p;

    p = (JPanel)getContentPane();
    p.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
    p.setLayout(new BorderLayout());
    p.add(centerPanel, BorderLayout.CENTER);
    p.add(bottomPanel, BorderLayout.SOUTH);
  }


  /**
   * Only the OK button is registered, so any action here closes the dialog.
   */
  public void actionPerformed(ActionEvent e) {
    dispose();
  }


  public static void showInfo(String title, String[] label, String[] data, int columns) {
    InfoDialog dlg = new InfoDialog(title, label, data, columns);
    // Packing first gives the dialog its final size, which centring needs.
    dlg.pack();
    Util.centerWindow(dlg);
    dlg.setVisible(true);
  }
}
