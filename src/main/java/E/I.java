package E;

final class I
{
	public static int b = 0xFFFFFF;
	public static byte l = 0;
	public static byte c = 0;
	public static byte v = 0;
	public static byte f = 1;
	public static byte h = 16;
	public static char t = 8500;
	public static String r = "NoName (reader@x.example)                                                                                     ";
}
