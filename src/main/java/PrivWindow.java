import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/* manages a private chat window. These are actually opened and managed by the
 * Chat class, but it's nicer to have the GUI related stuff in another class */

public class PrivWindow extends JPanel implements ChatWindow, ActionListener, Constants
{
	/**
	 * The last window created. A caller off the event thread returns the window its own runnable
	 * made, since another create may set this field again before that caller reads it.
	 */
	private static PrivWindow privWindow;
	private String nick;

	private JTextArea text;
	protected JScrollPane textScrollPane;
	private JButton closeButton;
	private JPanel buttonPane;
	private JPopupMenu chatPopup;

	public PrivWindow(String nick)
	{
		this.nick = nick;

		text = new JTextArea();
		text.setEditable(false);
		text.setFont(Globals.monoFont);
		text.setBackground(Globals.textBackground);
		text.setForeground(Globals.textForeground);
		text.setCaretColor(Globals.textForeground);
		text.setLineWrap(true);
		/* wrap on word boundries */
		text.setWrapStyleWord(true); 
		textScrollPane = new JScrollPane(text);
		textScrollPane.setPreferredSize(new Dimension(360, 290));

		closeButton = new JButton("Close");
		closeButton.addActionListener(this);

		buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(4,0,0,0));

		buttonPane.add(closeButton);

		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		setLayout(new BorderLayout());
		add(textScrollPane, BorderLayout.CENTER);
		add(buttonPane, BorderLayout.SOUTH);

		String[] labels = {
			"Save",
			"Clear",
		};

		chatPopup = new JPopupMenu();
		for (int i=0; i<labels.length; i++)
		{
			JMenuItem menuItem = new JMenuItem(labels[i]);
			// The command is the label's index; handleChatPopup switches on it, so the labels'
			// order must match cases 0 and 1.
			menuItem.setActionCommand(Integer.toString(i));
			menuItem.addActionListener(this);
			chatPopup.add(menuItem);
		}
		PopupListener popupListener = new PopupListener(this);
		text.addMouseListener(popupListener);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any source that is not a menu item is treated as the close button.
		if (e.getSource() instanceof JMenuItem)
			handleChatPopup(e);
		else
			/* assume its the close button */
			Chat.partPriv(nick);
	}

	/* popup listener machinary */
	static class PopupListener extends MouseAdapter
	{
		private final PrivWindow owner;
		PopupListener(PrivWindow owner)
		{
			this.owner = owner;
		}

		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e)
		{
			// Checked on both press and release because platforms differ in which event is the
			// popup trigger.
			if (e.isPopupTrigger())
				owner.chatPopup.show(e.getComponent(),
						e.getX(), e.getY());
		}
	}

	/* if the user selected something from chatPopup handle it */
	private void handleChatPopup(ActionEvent e)
	{
		int action = Integer.parseInt(e.getActionCommand());

		switch (action)
		{
			case 0:
				saveBuffer();
				break;
			case 1:
				clearBuffer();
				break;
		}
	}

	public void saveBuffer()
	{
		JFileChooser fc = new JFileChooser();
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			try (FileWriter out = new FileWriter(file)) {
				out.write(text.getText());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				InfoWindow.showInfo("Couldn't save to "+ file, true);
			}
		}
	}

	public void clearBuffer()
	{
		try
		{
			// Removes everything up to the end of the last line.
			int end = text.getLineEndOffset(text.getLineCount()-1);
			text.replaceRange("", 0, end);
		}
		catch (Exception e) { }
	}

	public void doAddText(String str, boolean local)
	{
		/* keep the textarea sticked to the bottom if it is already */
		JScrollBar sb = textScrollPane.getVerticalScrollBar();
		// At the bottom exactly when value + visible amount equals the maximum.
		if (sb.getValue()+sb.getVisibleAmount() == sb.getMaximum())
			/* moving the caret to the end makes the view follow
			 * the appended text */
			text.setCaretPosition(text.getDocument().getLength());
		else
			/* a caret in the middle of the shown part keeps the view
			 * where the user scrolled it */
			text.setCaretPosition(text.viewToModel2D(new Point(0,
				sb.getValue()+sb.getVisibleAmount()/2)));

		if (Globals.timeStamp && !local)
			/* add the timestamp */
			text.append("["+Util.getDate("HH:mm")+"] ");

		text.append(str+"\n");

		// Trims in batches of 100, e.g. chatBufferLines 500: at 601 lines the first 100 go,
		// leaving 501.
		if (text.getLineCount() > Globals.chatBufferLines+100)
		{
			try {
				text.replaceRange("", 0, text.getLineStartOffset(100));
			}
			catch (Exception e) { }
		}
	}

	/* can be called from any thread */
	public void addText(final String str, final boolean local)
	{
		if (SwingUtilities.isEventDispatchThread())
			doAddText(str, local);
		else
		{
			Runnable doit = new Runnable()
				{
					public void run()
					{
						doAddText(str, local);
					}
				};

			try {
				// Blocks until the text is appended; any failure exits the whole program.
				SwingUtilities.invokeAndWait(doit);
			}
			catch (Exception e) { e.printStackTrace(); System.exit(1); }
		}
	}

	/* can be called from any thread */
	public static PrivWindow create(final String str)
	{
		// On the event thread it builds directly; otherwise it waits for the event thread, then
		// returns the new window.
		if (SwingUtilities.isEventDispatchThread())
		{
			privWindow = new PrivWindow(str);
			JavaNap.tabbedPane.addTab(str, privWindow);
			JavaNap.tabbedPane.setSelectedIndex(
			JavaNap.tabbedPane.indexOfComponent(privWindow));
			return privWindow;
		}
		else
		{
			final PrivWindow[] created = new PrivWindow[1];
			Runnable doit = new Runnable()
				{
					public void run()
					{
						created[0] = privWindow = new PrivWindow(str);
						JavaNap.tabbedPane.addTab(str, privWindow);
						JavaNap.tabbedPane.setSelectedIndex(
						JavaNap.tabbedPane.indexOfComponent(privWindow));
					}
				};

			try {
				SwingUtilities.invokeAndWait(doit);
			}
			catch (Exception e) { e.printStackTrace(); System.exit(1);}

			return created[0];
		}
	}

	public static void doDestroy(String nick)
	{
		// nick must have a session in Chat.sessions whose window is a PrivWindow.
		PrivWindow priv = (PrivWindow)(((ChatSession)Chat.sessions.get(nick)).window);
		JavaNap.tabbedPane.remove(JavaNap.tabbedPane.indexOfComponent(priv));
	}

	/* can be called from any thread */
	public static void destroy(final String nick)
	{
		if (SwingUtilities.isEventDispatchThread())
			doDestroy(nick);
		else
		{
			Runnable doit = new Runnable()
				{
					public void run()
					{
						doDestroy(nick);
					}
				};

			try {
				SwingUtilities.invokeAndWait(doit);
			}
			catch (Exception e) { e.printStackTrace(); System.exit(1); }
		}
	}
}
