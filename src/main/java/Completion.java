import java.util.Arrays;
import java.util.Vector;

/**
 * Implements auto-completion of nicks or JavaNap commands.
 */
public class Completion
{
	public static boolean isCompletion = false;
	
	/**
	 * Check for auto-completion matches.
	 *
	 * @param word the word to be auto-completed
	 * @param nicks vector of nicknames or command list
	 * @return null if nothing matches; otherwise a vector with the
	 * completion (the common prefix of all matches) at index 0 and,
	 * if there are several matches, all of them at subsequent indices
	 */
	public static Vector complete (String word, Vector nicks)
	{
		String word_copy;
		boolean mismatch;
		Vector match = new Vector();
		Vector r = null;
		String first, nick ;
		char lcNick_ch;
		
		// We check every 'nick' against 'word_copy'
		word_copy = word.toLowerCase();
		r = new Vector();
		first = "";
		for (int i = 0; i < nicks.size(); i++)
		{
			nick = (String)nicks.get (i);
			// Matching ignores case, but the suggestions keep each nick's own case.
			if (nick.toLowerCase().startsWith (word_copy))
			{
				// With exactly one match, r ends up holding just that nick.
				if (r.size() == 0)
					r.add (nick);
				/* Here we keep track of the suggested nick with
				 * maximum length.
				 */
				if (nick.length() > first.length())
					first = nick;
				match.add (nick);
			}
		}
		if (match.size() == 0)
			return null;
		if (match.size() > 1)
		{
			// Adjust index 0 of 'r' to the longest common prefix
			mismatch = false;
			// The longest match is walked character by character. A mismatch occurs where any
			// match differs, ignoring case, or ends. For example, "jo" against John, joan, Bob
			// gives r = [Jo, John, joan]. If no mismatch occurs, index 0 stays the first match.
			for (int i = 0; i < first.length(); i++)
			{
				lcNick_ch =
					Character.toLowerCase (first.charAt (i));
				for (int j = 0; j < match.size(); j++)
				{
					nick = (String)match.get(j);
					if (i == nick.length())
					{
						mismatch = true;
						break;
					}
					if (Character.toLowerCase (nick.charAt (i)) !=
						lcNick_ch)
					{
						mismatch = true;
						break;
					}
				}
				if (mismatch)
				{
					// The prefix takes its case from the first match.
					r.set(0, ((String)match.get(0)).substring(0, i));
					break;
				}
			}
			// Add all matching nicks to 'r'
			for (int i = 0; i < match.size(); i++)
				r.add (match.get (i));
			return r;
		}
		return r;
	}
	
	/**
	 * Autocompleter for JavaNap commands and client nicknames.
	 */
	public static void completeCommandOrNick (String text)
	{
		int last_space_ix;
		String word;
		boolean iscommand;
		Vector nicks;
		MyTableModel model;
		Vector suggest;
		
		/*
		 * There are two cases:--
		 *		1. If we're at the word beginning with the command
		 * prefix (/), then the suggestions should be commands
		 *		2. If we're in a session window, the suggestions should
		 * be nicks
		 * So first set up a vector ('nicks') that contains either all
		 * JavaNap commands or the nicks of the current session.
		 */
		last_space_ix = text.lastIndexOf (' ');
		word = text.substring (last_space_ix + 1);
		if (word.length() == 0)
			return;
		iscommand = false;
		// Text is non-empty here because word is non-empty. Commands are completed only while the
		// first token, with no space yet, starts with '/'.
		if (text.charAt(0) == '/' && last_space_ix == -1)
		{
			/* This is a command.  Get rid of the prefix character
			 * for auto-completion.
			 *
			 * If nothing follows the command character, we do
			 * nothing.
			 */
			iscommand = true;
			word = word.substring(1);
			if (word.length() == 0)
				return;
		}
		else
		{
			if (Chat.curSession == null)
				return;
		}
		if (iscommand)
		{
			// The list is uppercase, so a completed command is inserted in uppercase. parse()
			// lowercases it again.
			nicks = new Vector (Arrays.asList (Command.commandList));
		}
		else
		{
			// Collect the nicks of the current session
			nicks = new Vector();
			if (Chat.curSession.window instanceof ChannelWindow)
			{
				// It's a channel
				model = ((ChannelWindow)Chat.curSession.window).
					tableModel;
				for (int i = 0; i < model.data.size(); i++)
				{
					/* Get the nick out of the row vector and add it
					 * to 'nicks', which will be used by
					 * autocompletion.
					 */
					nicks.add(((Vector)model.data.get(i)).
						get(0));
				}
			}
			else
			{
				// It's a private message
				nicks.add (Chat.curSession.name);
			}
		}
		suggest = complete (word, nicks);
		if (suggest == null)
			return;
		if (suggest.size() > 1)
		{
			// Print all the suggestions
			String all = "";
			for (int i = 1; i < suggest.size(); i++)
			{
				if (i != 1)
					all += " ";
				all += suggest.get(i);
			}
			if (Chat.curSession == null)
				InfoWindow.showInfo (all, true);
			else
				Chat.curSession.window.addText (all, true);
		}
		
		// Only the partial word is selected, so a command's '/' stays and just the word is
		// replaced.
		JavaNap.input.select (text.length() - word.length(), text.length());
		String nick = (String)suggest.get (0);
		if (suggest.size() == 1)
		{
			// A single nick at the line start gets ": ". Any other single match gets a space. With
			// several matches only the common prefix is inserted, so typing can continue.
			if (last_space_ix == -1 && !iscommand)
				nick += ": ";
			else
				nick += " ";
		}
		// Mark the following replacement as coming from auto-completion
		isCompletion = true;
		JavaNap.input.replaceSelection(nick);
		isCompletion = false;
	}
}
