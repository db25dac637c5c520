/*
 * Converts between bytes and text forms for printer data: binary and hex strings, hex pairs back
 * to bytes, charset decoding, array joining and console hex dumps. Every method is static and
 * keeps no state except the read-only hexChars table, which encode and decode share so that
 * encode's uppercase output can be read back by decode. Hex output comes in two cases:
 * Bytes2HexString, encode and the dump methods give uppercase, while Integer2HexString and
 * toHexString give lowercase. The parsers HexString2Bytes, toStringHex and HexStringUnite2Bytes
 * accept either case.
 */
package com.ixvodor.wewinprinter_utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Locale;

public class ixvodorPrinterByteHelper
{
    /**
     * bytes转二进制
     *
     * @param bytes 字节
     * @return 二进制字符串
     */
    public static String Bytes2Bin(byte bytes)
    {
        byte[] buf = new byte[1];
        buf[0] = bytes;
        // Signum 1 makes the byte read as unsigned 0..255, so -1 gives 255 and "11111111" rather
        // than a negative number.
        BigInteger bi = new BigInteger(1, buf);
        String bin = bi.toString(2);
        // toString(2) drops leading zeros, so the result is left-padded to 8 digits: byte 5 gives
        // "101" plus five zeros, "00000101", and byte 0 gives "0", which becomes "00000000".
        if (bin.length() % 8 > 0)
        {
            StringBuilder insStr = new StringBuilder();

            for (int i = 0; i < (8 - bin.length() % 8); i++)
            {
                insStr.append("0");
            }
            bin = insStr.toString() + bin;
        }
        return bin;
    }

    /**
     * bytes转16进制
     *
     * @param bytes bytes数组
     * @return 返回16进制字符串
     */
    public static String Bytes2HexString(byte[] bytes)
    {
        String ret = "";
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns the sign-extended int back into 0..255, so byte -1 gives
            // "ff" rather than "ffffffff". Single digits are padded, so 10 gives "0A". An empty
            // array returns "".
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() % 2 > 0)
            {
                hexString = '0' + hexString;
            }
            ret += hexString.toUpperCase(Locale.US);
        }
        return ret;
    }

    /**
     * bytes转string
     * 使用指定的encoding编码方式，将字节数组解码成字符串
     *
     * @param bytes    字节数组
     * @param encoding 编码方式
     * @return 返回新的字符串
     */
    public static String Bytes2String(byte[] bytes, String encoding)
    {
        //使用指定的encoding编码方式，将字节数组解码成字符串
        String result;
        try
        {
            result = new String(bytes, encoding);
        }
        catch (Exception e)
        {
            result = new String(bytes);
        }
        return result;
    }

    /**
     * 16进制字符串转bytes
     *
     * @param hex 16进制字符串
     * @return 返回字节
     */
    public static byte[] HexString2Bytes(String hex)
    {
        byte[] result;
        if (hex == null)
        {
            return null;
        }
        // An odd count gets a leading zero so digits pair up from the right: "ABC" becomes "0ABC"
        // and yields {0x0A, 0xBC}. An empty string yields an empty array.
        if (hex.length() == 1 || (hex.length() % 2 > 0))
        {
            hex = '0' + hex;
        }
        result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            // Each pair is parsed as 0..255 and narrowed, so "FF" becomes byte -1. A pair with a
            // non-hex character throws NumberFormatException.
            result[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * 完成16进制语句到Bytes byte的转换(String 2个为1个Byte)
     *
     * @param hb1 高位的ASCII码
     * @param hb2 低位的ASCII码
     * @return 返回合成的值
     */
    public static byte HexStringUnite2Bytes(char hb1, char hb2)
    {
        // The first char supplies the high nibble and the second the low nibble, in either letter
        // case: 'A','f' gives 0xA0 + 0x0F = 0xAF, returned as byte -81. A char that matches no
        // case adds nothing and so acts as 0.
        int n = 0;
        //high位
        switch (hb1)
        {
            case '0':
                n += 0;
                break;
            case 'A':
            case 'a':
                n += 0xA0;
                break;
            case '1':
                n += 0x10;
                break;
            case 'B':
            case 'b':
                n += 0xB0;
                break;
            case '2':
                n += 0x20;
                break;
            case 'C':
            case 'c':
                n += 0xC0;
                break;
            case '3':
                n += 0x30;
                break;
            case 'D':
            case 'd':
                n += 0xD0;
                break;
            case '4':
                n += 0x40;
                break;
            case 'E':
            case 'e':
                n += 0xE0;
                break;
            case '5':
                n += 0x50;
                break;
            case 'F':
            case 'f':
                n += 0xF0;
                break;
            case '6':
                n += 0x60;
                break;
            case '7':
                n += 0x70;
                break;
            case '8':
                n += 0x80;
                break;
            case '9':
                n += 0x90;
                break;
        }
        //low位
        switch (hb2)
        {
            case '0':
                n += 0;
                break;
            case 'A':
            case 'a':
                n += 0x0A;
                break;
            case '1':
                n += 0x01;
                break;
            case 'B':
            case 'b':
                n += 0x0B;
                break;
            case '2':
                n += 0x02;
                break;
            case 'C':
            case 'c':
                n += 0x0C;
                break;
            case '3':
                n += 0x03;
                break;
            case 'D':
            case 'd':
                n += 0x0D;
                break;
            case '4':
                n += 0x04;
                break;
            case 'E':
            case 'e':
                n += 0x0E;
                break;
            case '5':
                n += 0x05;
                break;
            case 'F':
            case 'f':
                n += 0x0F;
                break;
            case '6':
                n += 0x06;
                break;
            case '7':
                n += 0x07;
                break;
            case '8':
                n += 0x08;
                break;
            case '9':
                n += 0x09;
                break;
        }
        return (byte) n;
    }

    /**
     * Int to HexString
     *
     * @param value int值
     * @return 返回16进制字符串
     */
    public static String Integer2HexString(int value)
    {
        // Only the low 16 bits are kept, and the digits are lowercase and padded to an even
        // length: 5 gives "05", 0x100 gives "0100", 0x12345 gives "2345" and -1 gives "ffff".
        String hexString = Integer.toHexString(value & 0xFFFF);
        if (hexString.length() % 2 > 0)
        {
            hexString = '0' + hexString;
        }
        return hexString;
    }

    /**
     * 合并两个字节数组
     *
     * @param byte1 数组1
     * @param byte2 数组2
     * @return 返回合并后的数组
     */
    public static byte[] byteArrayMerger(byte[] byte1, byte[] byte2)
    {
        // The result holds all of byte1 followed by all of byte2, and both arrays must be
        // non-null.
        byte[] byte3 = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, byte3, 0, byte1.length);
        System.arraycopy(byte2, 0, byte3, byte1.length, byte2.length);
        return byte3;
    }

    /**
     * Each char's index equals its digit value, so encode uses it to emit digits and decode uses
     * it to look them up.
     */
    private static String hexChars = "0123456789ABCDEF";

    /**
     * 解码字符串
     *
     * @param str 要解码的字符串
     * @return 返回解码后的字符串
     */
    public static String decode(String str)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);
        // Reads two chars per byte, high digit first, so the input must have an even length and
        // use uppercase digits as encode produces. An odd length throws
        // StringIndexOutOfBoundsException at charAt(i + 1).
        for (int i = 0; i < str.length(); i += 2)
        {
            baos.write((hexChars.indexOf(str.charAt(i)) << 4 | hexChars.indexOf(str.charAt(i + 1))));
        }
        String value;
        // Charsets are tried in the order UTF-8, GB2312, platform default, and each is tried only
        // if the constructor before it threw.
        try
        {
            value = new String(baos.toByteArray(), "utf-8");
        }
        catch (Exception e)
        {
            try
            {
                value = new String(baos.toByteArray(), "GB2312");
            }
            catch (Exception ex)
            {
                value = new String(baos.toByteArray());
            }
        }
        return value;
    }

    /**
     * 编码字符串
     *
     * @param s 原始字符串
     * @return 返回编码后的字符串
     */
    public static String encode(String s)
    {
        // getBytes uses the platform default charset, so decode reverses this exactly only when
        // that default is UTF-8. Each byte becomes two uppercase digits: "A" is 0x41 and gives
        // "41".
        byte[] buf = s.getBytes();
        StringBuilder r = new StringBuilder(buf.length * 2);
        for (int i = 0; i < buf.length; i++)
        {
            r.append(hexChars.charAt((buf[i] & 0xf0) >> 4));
            r.append(hexChars.charAt((buf[i] & 0x0f) >> 0));
        }
        return r.toString();
    }

    /**
     * Selects the label printed before a dump; None prints no label.
     */
    public enum PrintHexStringIntro
    {
        None,
        Send,
        Receive
    }

    /**
     * 打印十六进制数据
     *
     * @param intro 打印的数据头提示字符
     * @param data 十六进制数据字节数组
     */
    public static void printHexString(PrintHexStringIntro intro, byte[] data)
    {
        if (intro != PrintHexStringIntro.None)
        {
            // The enum name is printed with a full-width colon, so Send gives "Send：".
            System.out.print(intro.toString() + "：");
        }

        // Bytes print as uppercase two-digit hex, each followed by a space, with a newline after
        // the last: {0x01, 0xAB} prints "01 AB " and then a newline. Null or empty data prints
        // just the newline.
        if ((data != null) && (data.length > 0))
        {
            for (int i = 0; i < data.length; i++)
            {
                String hex = Integer.toHexString(data[i] & 0xFF);
                if (hex.length() % 2 > 0)
                {
                    hex = '0' + hex;
                }
                System.out.print(hex.toUpperCase(Locale.US) + " ");
                if (i == data.length - 1)
                {
                    System.out.print("\n");
                }
            }
        }
        else
        {
            System.out.print("\n");
        }
    }

    /**
     * 打印十六进制数据
     *
     * @param data 十六进制数据字节数组
     */
    public static void printHexString(byte[] data)
    {
        // Unlike the labelled overload, null and empty data print nothing at all, not even a
        // newline.
        if (data == null)
        {
            return;
        }

        for (int i = 0; i < data.length; i++)
        {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() % 2 > 0)
            {
                hex = '0' + hex;
            }
            System.out.print(hex.toUpperCase(Locale.US) + " ");
            if (i == data.length - 1)
            {
                System.out.print("\n");
            }
        }
    }

    /**
     * 字符串转hex
     *
     * @param hexString 要转换的字符串
     * @return 转换后的字符串
     */
    public static String toHexString(String hexString)
    {
        String hex = "";
        for (int i = 0; i < hexString.length(); i++)
        {
            // Each char is masked to its low 8 bits, so 'A' gives "41" but U+4E2D gives only "2d".
            // The digits are lowercase and no separator is added.
            String s = Integer.toHexString(hexString.charAt(i) & 0xFF);
            if (s.length() % 2 > 0)
            {
                s = '0' + s;
            }
            hex += s;
        }
        return hex;
    }

    /**
     * hex转字符串（用utf-8编码）
     *
     * @param hex16 要转换的hex字符串
     * @return 转换后的字符串
     */
    public static String toStringHex(String hex16)
    {
        // Odd input gets a leading zero before pairing, as in HexString2Bytes, and the bytes are
        // then decoded as UTF-8: "4142" gives "AB".
        if (hex16.length() % 2 > 0)
        {
            hex16 = '0' + hex16;
        }
        byte[] baKeyword = new byte[hex16.length() / 2];
        for (int i = 0; i < baKeyword.length; i++)
        {
            try
            {
                baKeyword[i] = (byte) (0xff & Integer.valueOf(hex16.substring(i * 2, i * 2 + 2), 16));
            }
            catch (Exception e)
            {
                // A pair that fails to parse is reported and its byte stays 0, so decoding
                // continues with the remaining pairs.
                e.printStackTrace();
            }
        }
        try
        {
            hex16 = new String(baKeyword, "utf-8");//使用指定的字符集解码字节序列构造新的字符串
        }
        catch (Exception e1)
        {
            // If decoding throws, hex16 still holds the padded hex text, and that text is returned
            // instead.
            e1.printStackTrace();
        }
        return hex16;
    }

    /**
     * unite two bytes to one
     *
     * @param src0 byte1
     * @param src1 byte2
     * @return 字节1和字节2组合后的新字节
     */
    public static byte uniteBytes(byte src0, byte src1)
    {
        // Each byte is taken as the ASCII code of one hex digit, not as a value. For example, src0
        // = 'A' (0x41) becomes the string "A", decodes to 10 and shifts to 0xA0, while src1 = '5'
        // decodes to 5, and XOR gives 0xA5. A byte that is not a hex digit makes Byte.decode throw
        // NumberFormatException.
        byte b0 = Byte.decode("0x" + (new String(new byte[]{src0}))).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + (new String(new byte[]{src1}))).byteValue();
        // After the shift b0's low nibble is zero, so XOR combines the two nibbles exactly as OR
        // would.
        return (byte) (b0 ^ b1);
    }
}
