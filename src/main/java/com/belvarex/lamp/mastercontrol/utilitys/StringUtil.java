/*
 * Small string helpers: an empty check, and conversion between bytes and two-character hex. For
 * any byte array b, decodeHexString(encodeHexString(b)) gives back b.
 */
package com.belvarex.lamp.mastercontrol.utilitys;

public class StringUtil {

    /**
     * 判断字符串是否为空（空指针或0长度）
     */
    static public boolean isEmpty(String str) {
        if (str == null) return true;
        return str.length() == 0;
    }

    public static String byteToHex(byte b) {
        // The & 0x0F drops sign extension. For b = -1 (0xFF), b >> 4 is -1, which masks to 15, so
        // the result is "ff" in lowercase.
        char[] hexDigit = {
                Character.forDigit((b >> 4) & 0x0F, 16),
                Character.forDigit(b & 0x0F, 16)
        };

        return new String(hexDigit);
    }

    public static byte hexToByte(String arg){
        // Only the first two characters are read, in either case. "a5" gives (10 << 4) + 5 = 165,
        // which casts to the byte -91.
        return (byte) ((toDigit(arg.charAt(0)) << 4) + (toDigit(arg.charAt(1))));
    }

    private static int toDigit(char hexChar)
    {
        int digit = Character.digit(hexChar, 16);
        if(digit == -1)
        {
            throw new IllegalArgumentException(
                    "Invalid Hexadecimal Character: "+ hexChar);
        }
        return digit;
    }


    public static String encodeHexString(byte[] data) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            sb.append(byteToHex(data[i]));
        }

        return sb.toString();
    }

    public static byte[] decodeHexString(String hexData) {
        // Odd lengths are rejected before allocating. An empty string gives an empty array.
        if( hexData.length() % 2 == 1)
        {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        }

        byte[] bytes = new byte[hexData.length() / 2];
        for (int i = 0; i < hexData.length(); i += 2) {
            bytes[i / 2] = hexToByte(hexData.substring(i, i + 2));
        }

        return bytes;
    }

}
