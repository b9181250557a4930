/*
 * Static reader settings shared across the program; BS loads them in its constructor and saves
 * them in stop() through record store "$".
 */
package E;

final class I
{
	public static int background = 0xFFFFFF;
	public static byte light = 0;
	public static byte hyphenation = 0;
	public static byte vibration = 0;
	public static byte fontSize = 1;
	public static byte h = 16;
	public static char scrollDelay = 8500;
	public static String r = "NoName (reader@x.example)                                                                                     ";
}
