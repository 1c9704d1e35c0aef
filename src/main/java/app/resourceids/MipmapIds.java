package app.resourceids;

/**
 * The base 0x7f0f0000 is 2131689472, which is also the first value, index zero. Adding 0x1d (29)
 * gives 2131689501.
 */
public final class MipmapIds {
    public static int id_7f0f0000=2131689472;
    public static int id_7f0f0001=2131689473;
    public static int id_7f0f0002=2131689474;
    public static int id_7f0f0003=2131689475;
    public static int id_7f0f0006=2131689478;
    public static int id_7f0f0007=2131689479;
    public static int id_7f0f0008=2131689480;
    public static int id_7f0f0009=2131689481;
    public static int id_7f0f000a=2131689482;
    public static int id_7f0f000c=2131689484;
    public static int id_7f0f000d=2131689485;
    public static int id_7f0f0011=2131689489;
    public static int id_7f0f0012=2131689490;
    public static int id_7f0f0013=2131689491;
    public static int id_7f0f001b=2131689499;
    public static int id_7f0f001d=2131689501;
}
