/*
 * Appends a pipe and the decimal CRC32 of the text's bytes, then Base64-encodes the result.
 * decrypt reverses this layout and returns the text only when the recomputed checksum matches;
 * otherwise it returns null.
 */
package com.bytedance.diamond.api.utils.cipher;

import android.util.Base64;

import java.util.zip.CRC32;

/**
 * Encodes strings as Base64 with a CRC32 checksum appended, and checks that checksum when decoding.
 */
public class SimpleCipher {

  public static byte[] encrypt(String data) {
    String preEncStr;
    CRC32 crc32 = new CRC32();
    crc32.update(data.getBytes());
    preEncStr = data + "|" + crc32.getValue();

    return Base64.encode(preEncStr.getBytes(), Base64.DEFAULT);
  }

  public static String decrypt(byte[] msg) {
    try {
      byte[] decData = Base64.decode(msg, Base64.DEFAULT);
      String str = new String(decData);
      // Splitting at the last pipe lets the text itself contain pipes, because the checksum digits
      // never do. With no pipe, idx is -1, substring throws, and the catch returns null.
      int idx = str.lastIndexOf("|");
      String orgData = str.substring(0, idx);
      String crcValue = str.substring(idx + 1, str.length());

      CRC32 crc32 = new CRC32();
      crc32.update(orgData.getBytes());

      if (crcValue.equals(Long.toString(crc32.getValue()))) {
        return orgData;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
