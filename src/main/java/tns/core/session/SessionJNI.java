/*
 * Links Java session logic with native code. run hands the calling thread to the native runloop.
 * The public Java methods validate logins and keys, change modem transmit power, enable features
 * and reload configs, all by delegating to the SessionManager and SessionBroker singletons. The
 * native methods report device state such as Ethernet counters and port state, uptime, IP address
 * and link state. The EventHandler hooks do nothing here.
 */
package tns.core.session;

import tns.core.maco.EventHandler;

public class SessionJNI implements Runnable, EventHandler {
	public void setArgs(String arguments[], Object attributes[]) {
	}

	public void registerHandlers() {
	}

	public void unregisterHandlers() {
	}

	public void exceptionRecovery(String errmsg) {
		System.out.println(errmsg);
	}

	
	public void initialize() {
	}

	/**
	 * The thread that calls run stays in the native runloop until it returns.
	 */
	public void run() {
		runloop();
	}

	/**
	 * Returns -1 when the security model finds no entry for the name and password, and 0
	 * otherwise.
	 */
	public int validateLogin(String name, String pass) {
		if (SessionManager.getInstanceOf().getSecurityModel().validateEntry(name,pass) == null)
			return -1;

		return 0;
	}

	public void chgModemPower(int power){
		SessionBroker.getInstanceOf().setModemTxPower(power);
		System.out.println("Change modem TX powr to " + power);
	}

	public void enableFeatures(String key){
		SessionBroker.getInstanceOf().enableFeatures(key);
	}

	public void reloadConfigs(){
	    System.out.println("SessionJNI::reloadConfigs 1");
		SessionBroker.getInstanceOf().reloadConfigs();
		System.out.println("SessionJNI::reloadConfigs 2");
	}

	public int validateKey(String key){
		return SessionBroker.getInstanceOf().validateKey(key);
	}
	/**
	 * These selectors (0 to 8) and the port numbers below are plain int constants. Nothing in this
	 * class checks them, so any int passed to the native calls goes through unchanged.
	 */
	public static final int TX_BYTES = 0;
	public static final int RX_BYTES = 1;
	public static final int TX_BYTE_RATE = 2;
	public static final int RX_BYTE_RATE = 3;
	public static final int TX_FRAMES = 4;
	public static final int RX_FRAMES = 5;
	public static final int TX_FRAME_RATE = 6;
	public static final int RX_FRAME_RATE = 7;
	public static final int RX_ERRORED_FRAMES = 8;
	
	public static final int PORT_NMS_LOC = 10;
	public static final int PORT_NMS_CPT = 9;
	public static final int PORT_NMS_OVERAIR = 0;

	public static final int PORT_PAYLOAD_LOC = 12;
	public static final int PORT_PAYLOAD_CPT = 11;
	public static final int PORT_PAYLOAD_OVERAIR = 5;

	native public void runloop();
	native public int isRemoteAlarmed();
	native public int getEnetTrafficCounter(int port, int counter);
	native public int getEnetPortState(int port);
	native public void configNetworkInterface();
	native public void setOverairOamMode(int mode);
	native public String getMyIpAddress();
	native public void setPartNumSerNum(String partno, String serno);
	native public int getUptimeSeconds();
	native public String getUptimeString();
	native public int getLastBoot();
	native public void setEncryptionMode(int mode);
	native public void setInitKeyPhrase(String keyphrase);
	native public int getRohLinkState();
	native public String getCpuType();
}
