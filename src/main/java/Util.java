/*
 * Static helpers for command-prefix matching, label-and-field rows in GridBagLayout forms, the
 * current date as text, shortened file paths, numeric IPs in dotted form, centering a window, and
 * running code on the Swing event thread.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Util {
	
	// Match line command to an incomplete user-typed command
	public static boolean cmdMatch(String str1, String str2, int len) {
		// True when str1 is a prefix of str2 and at least len characters long. With len 3, "/wh"
		// matches "/whois" but "/w" does not.
		if(str1.length() >= len && str1.length() <= str2.length() &&
				str1.equals(str2.substring(0, str1.length()))) {
			return true;
		}
		return false;
	}
	
	public static void addLabelTextRows(JLabel[] labels, JComponent[] components,
            GridBagLayout gridbag, Container container) {
        // Lays out one row per label: the label sits right-aligned in the next-to-last cell, and
        // its component sits left-aligned to the row end and takes all extra width. components
        // needs at least as many entries as labels. The one Insets object can be changed between
        // rows because setConstraints stores a copy.
        GridBagConstraints c = new GridBagConstraints();
        int numLabels = labels.length;
        Insets offset = new Insets(0,10,0,0);

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;     //reset to default

        for (int i = 0; i < numLabels; i++) {
            c.anchor = GridBagConstraints.EAST;
            c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
            c.weightx = 0;
            offset.right = 10;
            c.insets = offset;
            gridbag.setConstraints(labels[i], c);
            container.add(labels[i]);
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = GridBagConstraints.REMAINDER; //end row
            c.weightx = 1.0;
            offset.right = 0;
            c.insets = offset;
            gridbag.setConstraints(components[i], c);
            container.add(components[i]);
        }
    }
	
	// Get current date in a specified format
	public static String getDate(String format) {
		Date date = new Date();
		return new SimpleDateFormat(format).format(date);
	}
	
	/**
	 * Keeps the last two path parts, splitting on backslashes if the name has any and otherwise on
	 * slashes. "a\b\c.mp3" gives "b\c.mp3" and "x/y/z" gives "y/z"; a name with one separator or
	 * none keeps only its last part.
	 */
	public static String getFileTail(String fname) {
		int win, win2, uni, uni2;
		String retname;
		if((win = fname.lastIndexOf('\\')) != -1) {
			retname = fname.substring(win + 1);
			if((win2 = fname.lastIndexOf('\\', win - 1)) != -1) {
				retname = fname.substring(win2 + 1);
			}
		}
		else if((uni = fname.lastIndexOf('/')) != -1) {
			retname = fname.substring(uni + 1);
			if((uni2 = fname.lastIndexOf('/', uni - 1)) != -1) {
				retname = fname.substring(uni2 + 1);
			}
		}
		else {
			retname = fname;
		}
		return retname; 
	}
	
	public static String convertIP(long longip) {
        // The lowest byte comes first: 16777343 (0x0100007F) becomes 127.0.0.1.
        return (longip & 0xFF) + "." +
            ((longip >> 8) & 0xFF) + "." +
            ((longip >> 16) & 0xFF) + "." +
            ((longip >> 24) & 0xFF);
	}
	
	public static void centerWindow(Component window) {
		// Uses the window's current size, so the window must already be sized, for example packed,
		// before it is centered.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int windowWidth = window.getWidth();
		int windowHeight = window.getHeight();
		window.setLocation(screenSize.width/2 - windowWidth/2, screenSize.height/2 -
				windowHeight/2);
	}

	/**
	 * Runs r on the event thread: at once when called there, otherwise waiting until it has run. A
	 * failed invokeAndWait ends the process, as everywhere else.
	 */
	public static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
