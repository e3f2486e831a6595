/* This holds the parameters of a search */

public class Search
{
	/**
	 * Every limit is a String, even numeric ones; unset fields stay null.
	 */
	public String artist;
	public String title;
	public String minLink;
	public String minBitrate;
	public String minFreq;
	public String maxFiles;
}
