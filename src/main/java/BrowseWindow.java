import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * One user's shared files, from the 212 lines that answer a browse. Rows are
 * {name, Integer size, Integer bitrate, Integer frequency, Integer seconds}; Download appends the
 * nick after these five columns.
 */
public class BrowseWindow extends JPanel implements ActionListener
{
	public String nick;
	public MyTableModel tableModel;
	public TableSorter tableSorter;

	/* 212 lines received, shown when the server ends the list with 213 */
	Vector rows = new Vector();

	private JTable table;
	private JButton downloadButton, closeButton;

	public BrowseWindow(String nick)
	{
		this.nick = nick;
		String[] colNames = { "File Name", "Size", "Bitrate", "Frequency", "Length" };
		tableModel = new MyTableModel(colNames);
		tableSorter = new TableSorter(tableModel);
		downloadButton = new JButton("Download");
		downloadButton.addActionListener(this);
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		table = tableSorter.createTable(downloadButton);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPane.add(downloadButton);
		buttonPane.add(closeButton);
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttonPane, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == downloadButton)
		{
			int[] selected = table.getSelectedRows();
			for (int i = 0; i < selected.length; i++)
				new Download(selected[i], nick);
			return;
		}
		JavaNap.tabbedPane.remove(this);
		Browse.windows.remove(nick.toLowerCase());
	}

	/* one 212 line: <nick> "<name>" <md5> <size> <bitrate> <frequency> <seconds> */
	public static void addResult(String msg)
	{
		String nick = msg.substring(0, msg.indexOf(' '));
		BrowseWindow bw = (BrowseWindow)Browse.windows.get(nick.toLowerCase());
		if (bw == null)
			return;
		// The server's spelling of the nick is the one its peers and their uploads use.
		bw.nick = nick;
		String[] f = SearchWindow.fileFields(msg);
		Object[] row = { f[0], Integer.valueOf(f[2]), Integer.valueOf(f[3]),
			Integer.valueOf(f[4]), Integer.valueOf(f[5]) };
		bw.rows.add(row);
	}

	public static void showResults(String nick)
	{
		final BrowseWindow bw = (BrowseWindow)Browse.windows.get(nick.toLowerCase());
		if (bw == null)
			return;
		Util.runOnEventThread(new Runnable()
			{
				public void run()
				{
					bw.tableModel.setRows(bw.rows);
				}
			});
	}
}
