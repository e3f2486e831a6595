/*
 * Sends whois requests to the server and turns the whois and whowas reply lines into label and
 * value arrays for an info dialog. showWhois parses the reply with one regular expression and
 * formats the online time and connection fields. showWhowas splits its line on spaces and formats
 * the last-seen time.
 */
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Whois implements Constants {
	
	public static void whois(String nick) {
		// A failed send drops the server connection.
		if ( !Network.sendMsg(MSG_CLIENT_WHOIS, nick) ) {
			Network.disconnect(false);
		}
	}
	
	public static void showWhois(String line) {
		int i;
		// One slot per label plus one, so the null written after the last shown field always fits,
		// even when all 17 are shown.
		String fields[] = new String[17 + 1];
		String labels[] = { "Nick", "Level", "Time", "Channels", "Status",
				"Shared", "Downloads", "Uploads", "Connection", "Client",
				"Tot. Downloads", "Tot. Uploads", "IP Address", "Conn. Port",
				"Data Port", "E-Mail", "Server" };
		
		Matcher m = Pattern.compile("^([^ ]+) \"?([^ \"]+)\"? ([-0-9]+) \"(.*)\" \"([^ ]+)\" ([0-9]+) ([0-9]+) ([0-9]+) ([0-9]+) \"(.+)\" *([0-9]*) *([0-9]*) *([^ ]*) *([0-9]*) *([0-9]*) *([^ ]*) *([^ ]*)$").matcher(line);
		// A line that does not match is reported and not shown.
		if(!m.matches()) {
			System.err.println("Whois result didn't match pattern");
			return;
		}
		// The first ten fields are always shown, an empty channel list too. It stops at the first
		// empty optional field, so optional fields after a blank one are not shown.
		for( i=0; i < m.groupCount() && (i < 10 || m.group(i+1).length() != 0); i++) {
			switch(i) {
				case 2:
					// Seconds online become days, hours, minutes and seconds, with leading zero
					// units left out. For example, 90061 gives "1 day  1 hr  1 min  1 sec"; a unit
					// name is plural only above 1.
					int secs = Integer.parseInt(m.group(i+1));
					int day = secs/86400;
					int hr = (secs/3600) % 24;
					int min = (secs/60) % 60;
					String daystr = "day";
					String hrstr = "hr";
					if(day > 1) {
						daystr = "days";
					}
					if(hr > 1) {
						hrstr = "hrs";
					}
					String timestr = secs % 60 + " sec";
					if(min > 0) {
						timestr = min + " min  " + timestr;
					}
					if(hr > 0) {
						timestr = hr + " " + hrstr + "  " + timestr;
					}
					if(day > 0) {
						timestr = day + " " + daystr + "  " + timestr;
					}
					fields[i] = timestr;
					break;
				case 8:
					int linkSpeed = Integer.parseInt(m.group(i+1));
					// Link codes within Globals.linkStr are shown as their text; other codes are
					// shown as the raw number.
					if(linkSpeed >= 0 && linkSpeed < Globals.linkStr.length) {
						fields[i] = Globals.linkStr[linkSpeed];
					}
					else {
						fields[i] = m.group(i+1);
					}
					break;
				default:
					fields[i] = m.group(i+1);
			}
		}
		fields[i] = null;
		InfoDialog.showInfo("Whois Results", labels, fields, 25);
	}
	
	public static void showWhowas(String line) {
		String labels[] = { "Nick", "Level", "Last Seen" };
		// Quotes are removed first, then the line is split on runs of spaces, so fields are taken
		// purely by position.
		String fields[] = line.replaceAll("\"", "").split(" +");
		String info[] = new String[4];
		info[0] = fields[0];
		info[1] = fields[1];
		// The third field is in seconds since the epoch; it is scaled to milliseconds for Date and
		// formatted in the local time zone.
		long lastSeen = Long.parseLong(fields[2])*1000;
		Date d = new Date(lastSeen);
		info[2] = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(d);
		info[3] = null;
		InfoDialog.showInfo("Whowas Results", labels, info, 15);
	}

}
