import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * One file of ours that peers may download. Globals.sharedFiles keeps it under its local path,
 * the one Upload gets back from the announced name.
 */
class Shared implements Constants
{
  // Bitrates in kbps by header index 1..14: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I
  // and layers II and III.
  private static final int BITRATES[][] = {
	{ 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
	{ 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
	{ 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
	{ 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
	{ 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
  private static final int FREQS[] = { 44100, 48000, 32000 };

  public String name;
  public String md5;
  public int size;
  public int bitrate;
  public int frequency;
  public int seconds;

  public Shared(File f) throws Exception
  {
	// The name travels in the "C:\dir\file" form; Upload turns it back into the local path.
	name = "C:" + f.getAbsolutePath().replace('/', '\\');
	size = (int)f.length();

	FileInputStream in = new FileInputStream(f);
	byte buf[] = in.readNBytes(300000);
	in.close();

	StringBuffer hex = new StringBuffer();
	byte digest[] = MessageDigest.getInstance("MD5").digest(buf);
	for (int i = 0; i < digest.length; i++)
	  hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
	md5 = hex.toString();

	readMpegHeader(buf);
  }

  // Takes bitrate, frequency and length from the first MPEG audio frame header, after an ID3v2
  // tag if there is one. A file without one keeps zeros.
  private void readMpegHeader(byte buf[])
  {
	int i = 0;
	if (buf.length >= 10 && buf[0] == 'I' && buf[1] == 'D' && buf[2] == '3')
	  i = 10 + ((buf[6] & 0x7f) << 21 | (buf[7] & 0x7f) << 14 | (buf[8] & 0x7f) << 7 | (buf[9] & 0x7f));

	for (; i + 3 < buf.length; i++)
	{
	  if ((buf[i] & 0xff) != 0xff || (buf[i + 1] & 0xe0) != 0xe0) continue;
	  int version = (buf[i + 1] >> 3) & 3;    // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
	  int layer = (buf[i + 1] >> 1) & 3;      // 3 layer I, 2 layer II, 1 layer III
	  int bIndex = (buf[i + 2] >> 4) & 15;
	  int fIndex = (buf[i + 2] >> 2) & 3;
	  if (version == 1 || layer == 0 || bIndex == 0 || bIndex == 15 || fIndex == 3) continue;

	  int table = (version == 3) ? 3 - layer : (layer == 3 ? 3 : 4);
	  bitrate = BITRATES[table][bIndex - 1];
	  frequency = FREQS[fIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
	  seconds = (int)((size - i) * 8L / (bitrate * 1000L));
	  return;
	}
  }

  // Shares the files directly in the download folder and announces each to the server.
  public static void shareAll()
  {
	Globals.sharedFiles.clear();
	File files[] = new File(Globals.dlDir).listFiles();
	if (files == null) return;

	for (int i = 0; i < files.length; i++)
	{
	  if (!files[i].isFile()) continue;
	  Shared s;
	  try { s = new Shared(files[i]); }
	  catch (Exception ex) { continue; }
	  Globals.sharedFiles.put(files[i].getAbsolutePath(), s);

	  if (!Network.sendMsg(MSG_CLIENT_ADD_FILE, "\"" + s.name + "\" " + s.md5 + " " + s.size
						   + " " + s.bitrate + " " + s.frequency + " " + s.seconds))
	  {
		Network.disconnect(false);
		return;
	  }
	}
  }
}
