/*
 * Holds the modem's configuration as plain int and boolean fields with fixed defaults. Only
 * setTxPower changes a value in this class; every other field has a getter alone. The four string
 * getters turn modulation and code rate codes into display text through the shared _name helper.
 * clone gives a field-by-field copy, and because every instance field is a primitive, the copy
 * shares nothing mutable with the original.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * The modem's settings, sent to the modem task by cqWriter: the one-byte codes of modulation,
 * coding, scrambler, interleaver, Reed-Solomon, alpha, SONET clock recovery, spectral inversion
 * and equalizer, and the 4-byte data rates (bit/s), IF frequencies (kHz), framer sizes and power
 * threshold. Modulation codes index MODULATIONS and code rate codes index CODE_RATES.
 */
public class ModemAttributes implements Serializable, Cloneable {
	/**
	 * A code is a position in this array, so code 0 shows as QPSK and code 4 as 128QAM; reordering
	 * the array changes what every stored code displays as.
	 */
	private static final String[] MODULATIONS = { "QPSK", "16QAM", "32QAM", "64QAM", "128QAM" };
	/**
	 * Code 2 maps to "3/4", which is what both code rate fields show by default.
	 */
	private static final String[] CODE_RATES = { "1/2", "2/3", "3/4", "5/6", "7/8" };

	/**
	 * With these defaults both directions show as "3/4" and "QPSK".
	 */
	private int _txCodeRate = 2, _rxCodeRate = 2, _txModulation = 0, _rxModulation = 0;
	private int _txDataRate = 3088000, _rxDataRate = 3088000;
	private int _txPower = 0, _rxPower = 0, _txPowerThreshold = 0;
	private int _txScrambler = 1, _rxScrambler = 1, _txInterleaver = 1, _rxInterleaver = 1;
	private int _txReedSolomonCodeRate = 0, _txReedSolomonInfoBlock = 0;
	private int _rxReedSolomonCodeRate = 0, _rxReedSolomonInfoBlock = 0;
	private int _modemMode = 0, _userInterface = 0, _txAlpha = 0, _rxAlpha = 0;
	/**
	 * 70000 kHz and 140000 kHz, so transmit and receive IF start at different frequencies.
	 */
	private int _txIFFreq = 70000, _rxIFFreq = 140000;
	private int _txSONETClockRecoveryNumerator = 0, _txSONETClockRecoveryDenominator = 0;
	private int _rxSONETClockRecoveryNumerator = 0, _rxSONETClockRecoveryDenominator = 0;
	private int _txSpectralInversion = 0, _rxSpectralInversion = 0, _equalizer = 1;
	private int _framerRohSize = 0, _framerUserSize = 0;
	private int _preDistortionCollection = 0, _preDistortionReportMode = 0, _preDistortionMode = 0;
	private boolean _autoTxPower = false, _dontReboot = false;

	public int getTxCodeRate() { return _txCodeRate; }
	public int getTxModulation() { return _txModulation; }
	public int getRxCodeRate() { return _rxCodeRate; }
	public int getRxModulation() { return _rxModulation; }
	public int getTxDataRate() { return _txDataRate; }
	public int getRxDataRate() { return _rxDataRate; }
	public int getTxPower() { return _txPower; }
	/**
	 * This is the only setter in the class; the other modem values keep their initial values
	 * unless the object is replaced, for example by a deserialized copy.
	 */
	public void setTxPower(int power) { _txPower = power; }
	public int getRxPower() { return _rxPower; }
	public int getTxScrambler() { return _txScrambler; }
	public int getRxScrambler() { return _rxScrambler; }
	public int getTxInterleaver() { return _txInterleaver; }
	public int getRxInterleaver() { return _rxInterleaver; }
	public int getTxReedSolomonCodeRate() { return _txReedSolomonCodeRate; }
	public int getTxReedSolomonInfoBlock() { return _txReedSolomonInfoBlock; }
	public int getRxReedSolomonCodeRate() { return _rxReedSolomonCodeRate; }
	public int getRxReedSolomonInfoBlock() { return _rxReedSolomonInfoBlock; }
	public int getModemMode() { return _modemMode; }
	public int getUserInterface() { return _userInterface; }
	public int getTxAlpha() { return _txAlpha; }
	public int getRxAlpha() { return _rxAlpha; }
	public int getTxIFFreq() { return _txIFFreq; }
	public int getRxIFFreq() { return _rxIFFreq; }
	public int getTxSONETClockRecoveryNumerator() { return _txSONETClockRecoveryNumerator; }
	public int getTxSONETClockRecoveryDenominator() { return _txSONETClockRecoveryDenominator; }
	public int getRxSONETClockRecoveryNumerator() { return _rxSONETClockRecoveryNumerator; }
	public int getRxSONETClockRecoveryDenominator() { return _rxSONETClockRecoveryDenominator; }
	public int getTxSpectralInversion() { return _txSpectralInversion; }
	public int getRxSpectralInversion() { return _rxSpectralInversion; }
	public int getEqualizer() { return _equalizer; }
	public int getFramerRohSize() { return _framerRohSize; }
	public int getFramerUserSize() { return _framerUserSize; }
	public int getTxPowerThreshold() { return _txPowerThreshold; }
	public boolean getAutoTxPower() { return _autoTxPower; }
	public boolean isDontReboot() { return _dontReboot; }
	public int getPreDistortionCollection() { return _preDistortionCollection; }
	public int getPreDistortionReportMode() { return _preDistortionReportMode; }
	public int getPreDistortionMode() { return _preDistortionMode; }

	/**
	 * Each of these four getters goes through _name, so a stored code outside its table never
	 * throws.
	 */
	public String getTxModulationString() { return _name(MODULATIONS, _txModulation); }
	public String getRxModulationString() { return _name(MODULATIONS, _rxModulation); }
	public String getTxCodeRateString() { return _name(CODE_RATES, _txCodeRate); }
	public String getRxCodeRateString() { return _name(CODE_RATES, _rxCodeRate); }

	// A code outside the table is shown as its number.
	private static String _name(String[] names, int code) {
		// For example, code 2 with MODULATIONS gives "32QAM", code 7 gives "7" and code -1 gives
		// "-1". The bounds test is what prevents an ArrayIndexOutOfBoundsException.
		return (code >= 0 && code < names.length) ? names[code] : Integer.toString(code);
	}

	/**
	 * The InternalError branch cannot normally run, because the class implements Cloneable.
	 */
	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	/**
	 * Keeping this value fixed lets existing serialized ModemAttributes objects still deserialize.
	 * Changing it makes them fail with InvalidClassException.
	 */
	static final long serialVersionUID = -5830127745320466873L;
}
