/*
 * Turns a serial and a feature mask into a 16-symbol license key and back. genKey packs the
 * serial, the features and 16 CRC bits into 5-bit groups, offsets each group and maps it to a
 * symbol. decodeKey reverses these steps, then checks the serial and the CRC.
 */
package tns.license.key;

/** Key generation and management.
 */
public class KeyManagement {


  private crc16 _crc;

  /**
   * Maps each 5-bit value from 0 to 31 to one key symbol, and _char2int searches it in reverse.
   */
  private static char[] _convTable = { 'Q', 'A', 'Z', 'W', 'S', 'X', 'E', 'D',
				       'C', 'R', 'F', 'T', 'G', 'B', 'Y', 'H', 
				       'N', 'J', 'M', 'K', 'L', 'P', '2', '3', 
				       '4', '5', '6', '7', '8', '9', 'I', 'V' };


  public KeyManagement() {
    _crc = new crc16();
  }


  /** Build a key of the form XXXX-XXXX-XXXX-XXXX from the serial
   *  (its first two characters are skipped) and the feature bits.
   */
  public String genKey (String serial, int featureBits) {
    // The serial's first two characters are dropped, and parseInt throws if the rest is not an
    // int.
    int numericSerial = Integer.parseInt (serial.substring (2));
    long bignum = ((long)numericSerial << 32) + featureBits;
    int crc = getCRC (bignum);
    int[] keyArray = new int[16];
    for (int i = 0; i < 3; i++) {
      keyArray[i] = crc & 0x1f;
      crc >>= 5;
    }
    // Groups 0 to 2 take CRC bits 0 to 14. Group 3 takes CRC bit 15 plus value bits 0 to 3, and
    // groups 4 to 15 take the remaining 60 bits.
    keyArray[3] = (int)((crc | (bignum << 1)) & 31);
    bignum >>= 4;
    for (int i = 4; i < 16; i++) {
      keyArray[i] = (int)(bignum & 31);
      bignum >>= 5;
    }
    // Each later group is offset by group 0 plus its index, mod 32. With group 0 at 3, a group 5
    // value of 30 becomes (30+3+5)%32 = 6.
    for (int i = 1; i < 16; i++) {
      keyArray[i] = (keyArray[i] + keyArray[0] + i) % 32;
    }
    StringBuffer output = new StringBuffer();
    for (int i = 0; i < 16; i++) {
      if (i != 0 && (i%4) == 0) {
	output.append ('-');
      }
      output.append (_int2char(keyArray[i]));
    }
    return output.toString();
  }


  /** Return the feature bits encoded in the key, or -1 if the key
   *  is malformed or does not match the serial.
   */
  public int decodeKey (String key, String serial) {
    int[] keyArray = new int[16];
    // The separators at positions 4, 9 and 14 are skipped unchecked, and a key shorter than 19
    // characters makes substring throw.
    String compactedKey = (new StringBuffer(key.substring (0,4)))
                          .append(key.substring(5,9))
                          .append(key.substring(10,14))
                          .append(key.substring(15,19)).toString();
    int mySerial = Integer.parseInt (serial.substring (2));
    for (int i = 0; i < 16; i++) {
      keyArray[i] = _char2int (compactedKey.charAt (i));
      if (keyArray[i] < 0) return -1;
    }
    // Undoes the offset: 6-5-3 = -2, plus 32, gives 30 again.
    for (int i = 1; i < 16; i++) {
      keyArray[i] = (keyArray[i] - i - keyArray[0]);
      while (keyArray[i] < 0) {
	keyArray[i] += 32;
      }
    }
    int decodedCRC
      = keyArray[0] + (keyArray[1] << 5) 
      + (keyArray[2] << 10) + ((keyArray[3]&1) << 15);
    int options
      = (keyArray[3] >> 1) + (keyArray[4] << 4)
      + (keyArray[5] << 9) + (keyArray[6] << 14)
      + (keyArray[7] << 19) + (keyArray[8] << 24)
      + ((keyArray[9]&7) << 29);
    int numericSerial
      = (keyArray[9] >> 3) + (keyArray[10] << 2)
      + (keyArray[11] << 7) + (keyArray[12] << 12)
      + (keyArray[13] << 17) + (keyArray[14] << 22)
      + (keyArray[15] << 27);
    // Both the decoded serial and a CRC recomputed from the decoded fields must match, or -1 is
    // returned.
    int calcCRC = getCRC (((long)numericSerial << 32) + options);
    if (mySerial == numericSerial && decodedCRC == calcCRC) return options;
    else return -1;
  }



  /** Compute the crc16 for the value specified.
   */
  public int getCRC (long val) {
    return _crc.calcCRC (val);
  }


  /** Print the CRC table.
   */
  public void printTable() {
    _crc.printTable();
  }


  private char _int2char (int idx) {
    return _convTable[idx];
  }


  /**
   * A character outside the table gives -1, which decodeKey treats as a malformed key.
   */
  private int _char2int (char ch) {
    for (int i = 0; i < 32; i++) {
      if (ch == _convTable[i]) return i;
    }
    return -1;
  }

  public static void main (String[] args) {
    KeyManagement km = new KeyManagement();
    String serial = args[0];
    String key = km.genKey (serial, 1);
    System.out.println (new StringBuffer("new key = ").append(key).toString());
    int options = km.decodeKey (key, serial);
    System.out.println (new StringBuffer("decoded options = ").append(options).toString());
  }
}
