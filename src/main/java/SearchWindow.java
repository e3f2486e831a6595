import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The Search tab: a form that sends code 200 and a table of the 201 results. Rows are
 * {name, Integer size, Integer bitrate, Integer frequency, Integer seconds, nick, link string};
 * Download reads the nick from column 5.
 */
public class SearchWindow extends JPanel implements ActionListener, Constants
{
	public static SearchWindow searchWindow;
	public static MyTableModel tableModel;
	public static TableSorter tableSorter;

	/* results of the running search, shown when the server ends the list with 202 */
	private static Vector results = new Vector();

	JTextField artist, title, bitrate, frequency, maxResults;
	JComboBox minLink;
	JButton searchButton, downloadButton;
	private JTable table;

	public SearchWindow()
	{
		artist = new JTextField(30);
		title = new JTextField(30);
		// Index 0, "unknown", sets no limit.
		minLink = new JComboBox(Globals.linkStr);
		bitrate = new JTextField(6);
		frequency = new JTextField(6);
		maxResults = new JTextField(Globals.maxFiles, 6);
		JLabel[] labels = { new JLabel("Artist:"), new JLabel("Title:"),
			new JLabel("Minimum link:"), new JLabel("Minimum bitrate:"),
			new JLabel("Minimum frequency:"), new JLabel("Max results:") };
		JComponent[] fields = { artist, title, minLink, bitrate, frequency, maxResults };
		JPanel form = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		form.setLayout(gridbag);
		Util.addLabelTextRows(labels, fields, gridbag, form);

		searchButton = new JButton("Search");
		searchButton.addActionListener(this);
		artist.addActionListener(this);
		title.addActionListener(this);
		downloadButton = new JButton("Download");
		downloadButton.addActionListener(this);

		String[] colNames = { "File Name", "Size", "Bitrate", "Frequency", "Length", "Nick", "Link" };
		tableModel = new MyTableModel(colNames);
		tableSorter = new TableSorter(tableModel);
		table = tableSorter.createTable(downloadButton);

		JPanel top = new JPanel(new BorderLayout());
		top.add(form, BorderLayout.CENTER);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(searchButton);
		top.add(p, BorderLayout.SOUTH);
		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(downloadButton);

		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == downloadButton)
		{
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++)
				new Download(rows[i], null);
			return;
		}
		// The Search button, or Enter in artist or title: the old results go.
		results.clear();
		tableModel.setRows(results);
		if (!Network.sendMsg(MSG_CLIENT_SEARCH, query(getSearch())))
			Network.disconnect(false);
	}

	/* the form's values; empty limits stay null */
	private Search getSearch()
	{
		Search s = new Search();
		s.artist = artist.getText().trim();
		s.title = title.getText().trim();
		if (minLink.getSelectedIndex() > 0)
			s.minLink = Integer.toString(minLink.getSelectedIndex());
		s.minBitrate = valueOrNull(bitrate);
		s.minFreq = valueOrNull(frequency);
		s.maxFiles = valueOrNull(maxResults);
		if (s.maxFiles == null)
			s.maxFiles = Globals.maxFiles;
		return s;
	}

	private static String valueOrNull(JTextField field)
	{
		String s = field.getText().trim();
		return s.length() == 0 ? null : s;
	}

	/* the body of a search request, e.g. FILENAME CONTAINS "abba waterloo" MAX_RESULTS 100 */
	public static String query(Search s)
	{
		String q = "FILENAME CONTAINS \"" + (s.artist + " " + s.title).trim() +
			"\" MAX_RESULTS " + s.maxFiles;
		if (s.minLink != null)
			q += " LINESPEED \"AT LEAST\" " + s.minLink;
		if (s.minBitrate != null)
			q += " BITRATE \"AT LEAST\" " + s.minBitrate;
		if (s.minFreq != null)
			q += " FREQ \"AT LEAST\" " + s.minFreq;
		return q;
	}

	/**
	 * Splits a file line at its quotes: "<name>" <md5> <size> <bitrate> <frequency> <seconds> ...
	 * gives {name, md5, size, bitrate, frequency, seconds, ...}.
	 */
	public static String[] fileFields(String line)
	{
		String[] rest = line.substring(line.lastIndexOf('"') + 2).split(" ");
		String[] fields = new String[rest.length + 1];
		fields[0] = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
		System.arraycopy(rest, 0, fields, 1, rest.length);
		return fields;
	}

	/* one 201 line: "<name>" <md5> <size> <bitrate> <frequency> <seconds> <nick> <ip> <link> */
	public static void addResult(String msg)
	{
		String[] f = fileFields(msg);
		Object[] row = { f[0], Integer.valueOf(f[2]), Integer.valueOf(f[3]),
			Integer.valueOf(f[4]), Integer.valueOf(f[5]), f[6],
			Globals.linkStr[Integer.parseInt(f[8])] };
		results.add(row);
	}

	public static void showResults()
	{
		Util.runOnEventThread(new Runnable()
			{
				public void run()
				{
					tableModel.setRows(results);
				}
			});
	}

	public static void create()
	{
		searchWindow = new SearchWindow();
		JavaNap.tabbedPane.addTab("Search", searchWindow);
	}
}
