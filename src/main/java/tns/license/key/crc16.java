package tns.license.key;

/** Table-driven 16-bit CRC (polynomial 0x1021) over the eight bytes
 *  of a long, most significant byte first.
 */
public class crc16 {

  private static final int POLYNOMIAL = 0x1021;

  private int[] _table = new int[256];


  public crc16() {
    for (int i = 0; i < 256; i++) {
      int crc = i << 8;
      for (int bit = 0; bit < 8; bit++) {
	crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ POLYNOMIAL : (crc << 1);
      }
      _table[i] = crc & 0xffff;
    }
  }


  /** Return the CRC of the value, within 0..0xFFFF.
   */
  public int calcCRC (long value) {
    int crc = 0;
    for (int shift = 56; shift >= 0; shift -= 8) {
      int b = (int)((value >> shift) & 0xff);
      crc = ((crc << 8) ^ _table[((crc >> 8) ^ b) & 0xff]) & 0xffff;
    }
    return crc;
  }


  /** Print the table, eight entries a line.
   */
  public void printTable() {
    for (int i = 0; i < 256; i++) {
      System.out.print (String.format ("0x%04X%s", _table[i], (i % 8 == 7) ? "\n" : " "));
    }
  }
}
