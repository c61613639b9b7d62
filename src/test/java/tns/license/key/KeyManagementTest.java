/*
 * Checks that a license key made for one serial number and set of feature bits decodes back to
 * those bits only for that serial, and decodes to -1 for another serial or an altered key.
 */
package tns.license.key;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KeyManagementTest {

  @Test
  void keyDecodesToItsFeatureBitsOnlyForItsSerial() {
    KeyManagement km = new KeyManagement();
    String key = km.genKey ("SN12345678", 0x2d);
    assertEquals (0x2d, km.decodeKey (key, "SN12345678"));
    assertEquals (-1, km.decodeKey (key, "SN12345679"));
    // The same key with its first character replaced by 0.
    assertEquals (-1, km.decodeKey ("0" + key.substring (1), "SN12345678"));
  }
}
