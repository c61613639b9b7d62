/*
 * Stand-in for the radio behind tns.v38.mdsODU.driver.oduDriver, tns.v38.perfmgmt.PerfMgmt and
 * tns.v38.radio.modem.driver.cqWriter (see README): an ODU whose values are kept and read back,
 * whose control register is shared with the modem, and a modem whose readings follow the ODU's
 * transmitter (the stand-in's link is a loopback): with control bit 0x08 set it reads raw RSSI
 * 256 (-30 dBm) and Eb/No 25.0 dB; with it clear it reads no signal (0, 0).
 */
#include "idu.h"

#define OD(n) Java_tns_v38_mdsODU_driver_oduDriver_##n
#define C "oduDriver"
#define CQ(n) Java_tns_v38_radio_modem_driver_cqWriter_##n

int odu_control;
static unsigned char memory[65536];
static int rfPower, rssi, pctrl, commEstablished, sbRate;
static char owner[KEPT], rxFreq[KEPT], txFreq[KEPT], serNum[KEPT] = "000001", minRxFreq[KEPT] = "5725.000",
	maxRxFreq[KEPT] = "5850.000", minTxFreq[KEPT] = "5725.000", maxTxFreq[KEPT] = "5850.000",
	swVersion[KEPT] = ODU_FW, boardRev[KEPT] = "A", model[KEPT] = "ODU5800-TD";

static int locked(void)
{
	return (odu_control & 0x08) != 0;
}

JNIEXPORT jint JNICALL OD(peek)(JNIEnv *e, jobject o, jint addr)
{
	say(C ".peek(%d) = %d", addr, memory[addr & 0xffff]);
	return memory[addr & 0xffff];
}

JNIEXPORT void JNICALL OD(poke)(JNIEnv *e, jobject o, jint addr, jint v)
{
	memory[addr & 0xffff] = v;
	say(C ".poke(%d, %d)", addr, v);
}

JNIEXPORT jstring JNICALL OD(execAscii)(JNIEnv *e, jobject o, jstring cmd)
{
	char *c = jstr(e, cmd);
	say(C ".execAscii(\"%s\") = \"OK\"", c);
	free(c);
	return give(e, "OK");
}

CALL(OD, C, reboot)
CALL(OD, C, enableDebug)

JNIEXPORT jboolean JNICALL OD(isCommEstablished)(JNIEnv *e, jobject o)
{
	say(C ".isCommEstablished() = %d", commEstablished);
	return commEstablished;
}

/* the ODU answers with its own alarm states (ids 1 to 5), all clear */
JNIEXPORT void JNICALL OD(sendAllAlarms)(JNIEnv *e, jobject o)
{
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "processAlarm", "(II)V");
	say(C ".sendAllAlarms()");
	for (int id = 1; id <= 5; id++) {
		(*e)->CallVoidMethod(e, o, m, id, 0);
		upcalled(e);
	}
}

GETS(OD, C, getSerNum, serNum)
GETS(OD, C, getMinRxFreq, minRxFreq)
GETS(OD, C, getMaxRxFreq, maxRxFreq)
GETS(OD, C, getMinTxFreq, minTxFreq)
GETS(OD, C, getMaxTxFreq, maxTxFreq)
GETS(OD, C, getOwner, owner)
SETS(OD, C, setOwner, owner)
GETS(OD, C, getSwVersion, swVersion)
GETS(OD, C, getBoardRev, boardRev)
GETS(OD, C, getModel, model)
SETI(OD, C, setRfPower, rfPower)
SETI(OD, C, setControl, odu_control)
GETI(OD, C, getControl, odu_control)
SETS(OD, C, setRxFreq, rxFreq)
SETS(OD, C, setTxFreq, txFreq)
SETI(OD, C, setRSSI, rssi)
GETI(OD, C, getPctrl, pctrl)

/* hands the ODU's RF power to the modem, through SessionJNI.chgModemPower */
JNIEXPORT void JNICALL OD(doModemTxPowerSet)(JNIEnv *e, jobject o)
{
	jclass c = (*e)->FindClass(e, "tns/core/session/SessionManager");
	jobject m = (*e)->CallStaticObjectMethod(e, c,
		(*e)->GetStaticMethodID(e, c, "getInstanceOf", "()Ltns/core/session/SessionManager;"));
	jobject jni = (*e)->CallObjectMethod(e, m, (*e)->GetMethodID(e, c, "getJNI", "()Ltns/core/session/SessionJNI;"));
	say(C ".doModemTxPowerSet() power %d", rfPower);
	(*e)->CallVoidMethod(e, jni, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, jni), "chgModemPower", "(I)V"), rfPower);
	upcalled(e);
}

/* the ODU answers once, two seconds after start */
JNIEXPORT void JNICALL OD(runloop)(JNIEnv *e, jobject o)
{
	say(C ".runloop()");
	sleep(2);
	commEstablished = 1;
	say(C ".runloop: oduCommEstablished()");
	(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "oduCommEstablished", "()V"));
	upcalled(e);
}

/* every five seconds, receiveDmmUpdate with the modem's readings */
JNIEXPORT void JNICALL Java_tns_v38_perfmgmt_PerfMgmt_runloop(JNIEnv *e, jobject o)
{
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "receiveDmmUpdate", "(III)V");
	say("PerfMgmt.runloop()");
	for (;;) {
		sleep(5);
		say("PerfMgmt.runloop: receiveDmmUpdate(%d, %d, 0)", locked() * 256, locked() * 250);
		(*e)->CallVoidMethod(e, o, m, locked() * 256, locked() * 250, 0);
		upcalled(e);
	}
}

SETI(CQ, "cqWriter", setSbRate, sbRate)
