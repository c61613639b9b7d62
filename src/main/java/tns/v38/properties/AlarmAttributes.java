package tns.v38.properties;

import java.util.Vector;

/**
 * The unit's 31 alarms, element i being alarm id i. Ids 14 to 19 and 21 are the ODU's ("ODU"
 * category), the others the IDU's; ids 11 to 13 have no name. RSSI Low (3, dBm of the IDU's RSSI)
 * and SNR Low (4, dB of Eb/No) carry the thresholds PerfMgmt checks.
 */
public class AlarmAttributes extends Vector<DefaultAlarmDataModel> {
	private static final String[] NAMES = {
		"Payload Offline", "Modem Unlock", "LOL SONET Clock", "RSSI Low", "SNR Low",
		"LOS SONET Fiber", "Internal Temp High", "Internal Temp Low", "Car Freq Offset",
		"Tx Power Max", "Restart", "", "", "",
		"ODU: TX LO Unlock", "ODU: RX LO Unlock", "ODU: TX Disabled", "ODU: Pwr Unlock",
		"ODU: DC Pwr Err", "ODU: Comm Failure", "Front Panel Active", "ODU: Alignment Mode",
		"Synth Unlock", "Modem Comm Failure", "Excessive Bcast", "SW Reboot", "RT Clock Adj",
		"Payload Disconnect", "Encryption Failure", "Encryption OneWay", "EEPROM Reloaded" };

	public AlarmAttributes() {
		for (int id = 0; id < NAMES.length; id++) {
			String category = NAMES[id].startsWith("ODU:") ? "ODU" : "IDU";
			double min = 0, max = 0;
			if (id == 3) { min = -78.0; max = -80.0; }
			else if (id == 4) { min = 11.0; max = 10.0; }
			// Front panel use raises alarm 20; masked, it trips no relay.
			addElement(new DefaultAlarmDataModel(id, NAMES[id], category, id == 20, min, max));
		}
	}

	public DefaultAlarmDataModel getAlarmByID(int id) {
		for (int i = 0; i < size(); i++)
			if (elementAt(i).getID() == id)
				return elementAt(i);
		return null;
	}

	/**
	 * True while any unmasked alarm of the category ("IDU" or "ODU") is raised.
	 */
	public boolean isAlarmed(String category) {
		for (int i = 0; i < size(); i++) {
			DefaultAlarmDataModel alarm = elementAt(i);
			if (alarm.isAlarmed() && !alarm.isMasked() && alarm.getCategory().equals(category))
				return true;
		}
		return false;
	}

	static final long serialVersionUID = 5078305626151346452L;
}
