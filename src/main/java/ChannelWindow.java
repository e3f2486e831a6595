import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

/* manages a channel window: the chat text of PrivWindow with the channel's user list beside it.
 * destroy(channel) is PrivWindow's, which finds the window through the channel's session. */

public class ChannelWindow extends PrivWindow
{
	private String channel;

	/**
	 * Rows are {nick, Integer files, link string}, kept in name order by Chat.updateUserList.
	 */
	public MyTableModel tableModel;

	public ChannelWindow(String channel)
	{
		super(channel);
		this.channel = channel;

		String[] colNames = { "Nick", "Files", "Link" };
		tableModel = new MyTableModel(colNames);
		JTable table = new JTable(tableModel);
		table.setFont(Globals.listFont);

		// The text moves from the centre into the left side of the split pane.
		remove(textScrollPane);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			textScrollPane, new JScrollPane(table));
		splitPane.setDividerLocation(Globals.cwDividerLoc);
		add(splitPane, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof JMenuItem)
			super.actionPerformed(e);
		else
			/* the close button: the server's 401 reply removes the tab */
			Chat.partChannel(channel);
	}

	/* can be called from any thread. The tab title is the channel name, which JavaNap sends typed
	 * text to. */
	public static ChannelWindow create(final String channel)
	{
		final ChannelWindow[] window = new ChannelWindow[1];
		Util.runOnEventThread(new Runnable()
			{
				public void run()
				{
					window[0] = new ChannelWindow(channel);
					JavaNap.tabbedPane.addTab(channel, window[0]);
					JavaNap.tabbedPane.setSelectedComponent(window[0]);
				}
			});
		return window[0];
	}
}
