/**
 * One entry of the "servers" setting: name:port:meta. meta 1 marks a metaserver that names the
 * server to use.
 */
public class Server
{
	public String name;
	public int port;
	public int meta;
}
