/*
 * Stand-in for the adapter card behind tns.v38.adaptercard.acWriter (see README): the FPGA's
 * values and registers (register 60 holds the relays), the two LIUs (A is 0, B is 1), the MDIO
 * registers and an EEPROM that starts blank (PWM 0xffff, serial "", gain entries 0xfff0fff).
 * Register dumps go up through acWriter.sendLIURegisterDumpUp, sendMDIORegisterDumpUp and
 * sendFPGARegisterDumpUp.
 */
#include "idu.h"

#define AC(n) Java_tns_v38_adaptercard_acWriter_##n
#define C "acWriter"

static int txNCOConst, ipgLen, rxLen, rxNCOConst, rxFFrmThr, rxEthFrmLen, txACMAvb, txACMGain,
	tracking, txIniFill, pwmOutput, t1Port1, t1Port2, txDebug, fpgaMajor = FPGA_MAJOR,
	fpgaMinor = FPGA_MINOR, adc = 0x200;
static char rxSrcMAC[KEPT], rxDstMAC[KEPT], txSrcMAC[KEPT], txDstMAC[KEPT],
	myT1MAC[KEPT] = "00:00:00:00:00:01", farT1MAC[KEPT] = "00:00:00:00:00:02";
static int reg[256], mdio[32][32], liu[2][256], multicast[8];
static struct { int mode, lineCode, buildout, loopback, rxSensitivity, chanType; } t1[2];
static int eepromPwm = 0xffff,
	eepromTable[6] = { 0xfff0fff, 0xfff0fff, 0xfff0fff, 0xfff0fff, 0xfff0fff, 0xfff0fff };
static char eepromSerial[KEPT];

SETI(AC, C, fpgaSetTxNCOConst, txNCOConst)
SETI(AC, C, fpgaSetIPGLen, ipgLen)
SETI(AC, C, fpgaSetRxLen, rxLen)
SETI(AC, C, fpgaSetRxNCOConst, rxNCOConst)
SETI(AC, C, fpgaSetRxFFrmThr, rxFFrmThr)
SETI(AC, C, fpgaSetRxEthFrmLen, rxEthFrmLen)
SETI(AC, C, fpgaSetTxACMAvb, txACMAvb)
SETI(AC, C, fpgaSetTxACMGain, txACMGain)
SETI(AC, C, fpgaSetTrackingCoefficient, tracking)
SETI(AC, C, fpgaSetTxIniFill, txIniFill)
SETI(AC, C, fpgaSetPwmOutput, pwmOutput)
SETI(AC, C, fpgaSetT1Port1Control, t1Port1)
SETI(AC, C, fpgaSetT1Port2Control, t1Port2)
SETI(AC, C, fpgaSetTxDebug, txDebug)
SETS(AC, C, fpgaSetRxSrcMAC, rxSrcMAC)
SETS(AC, C, fpgaSetRxDstMAC, rxDstMAC)
SETS(AC, C, fpgaSetTxSrcMAC, txSrcMAC)
SETS(AC, C, fpgaSetTxDstMAC, txDstMAC)
GETI(AC, C, fpgaGetMajorVersion, fpgaMajor)
GETI(AC, C, fpgaGetMinorVersion, fpgaMinor)
GETS(AC, C, getMyT1MAC, myT1MAC)
GETS(AC, C, getFarT1MAC, farT1MAC)

SETI(AC, C, t1SetModeA, t1[0].mode)
SETI(AC, C, t1SetLineCodeA, t1[0].lineCode)
SETI(AC, C, t1SetBuildoutA, t1[0].buildout)
SETI(AC, C, t1SetLoopbackA, t1[0].loopback)
SETI(AC, C, t1SetRxSensitivityA, t1[0].rxSensitivity)
SETI(AC, C, t1SetChanTypeA, t1[0].chanType)
SETI(AC, C, t1SetModeB, t1[1].mode)
SETI(AC, C, t1SetLineCodeB, t1[1].lineCode)
SETI(AC, C, t1SetBuildoutB, t1[1].buildout)
SETI(AC, C, t1SetLoopbackB, t1[1].loopback)
SETI(AC, C, t1SetRxSensitivityB, t1[1].rxSensitivity)
SETI(AC, C, t1SetChanTypeB, t1[1].chanType)

JNIEXPORT void JNICALL AC(t1InitA)(JNIEnv *e, jobject o)
{
	memset(&t1[0], 0, sizeof t1[0]);
	say(C ".t1InitA()");
}

JNIEXPORT void JNICALL AC(t1InitB)(JNIEnv *e, jobject o)
{
	memset(&t1[1], 0, sizeof t1[1]);
	say(C ".t1InitB()");
}

/* appends " <name>=<value>" for each non-zero value of regs */
static void dumpRegs(char *b, size_t len, const char *name, int *regs, int n)
{
	for (int i = 0; i < n; i++)
		if (regs[i])
			snprintf(b + strlen(b), len - strlen(b), " %s%d=0x%x", name, i, regs[i]);
}

JNIEXPORT void JNICALL AC(liuDumpRegisters)(JNIEnv *e, jobject o, jint n)
{
	char b[4096];
	say(C ".liuDumpRegisters(%d)", n);
	snprintf(b, sizeof b, "mode=%d lineCode=%d buildout=%d loopback=%d rxSensitivity=%d chanType=%d",
		t1[n & 1].mode, t1[n & 1].lineCode, t1[n & 1].buildout, t1[n & 1].loopback,
		t1[n & 1].rxSensitivity, t1[n & 1].chanType);
	dumpRegs(b, sizeof b, "r", liu[n & 1], 256);
	(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "sendLIURegisterDumpUp",
		"(ILjava/lang/String;)V"), n, give(e, b));
	upcalled(e);
}

JNIEXPORT void JNICALL AC(liuSetRegister)(JNIEnv *e, jobject o, jint n, jint r, jint v)
{
	liu[n & 1][r & 255] = v;
	say(C ".liuSetRegister(%d, %d, %d)", n, r, v);
}

JNIEXPORT void JNICALL AC(mdioDumpRegisters)(JNIEnv *e, jobject o)
{
	char b[8192] = "", name[16];
	say(C ".mdioDumpRegisters()");
	for (int d = 0; d < 32; d++) {
		snprintf(name, sizeof name, "%d.", d);
		dumpRegs(b, sizeof b, name, mdio[d], 32);
	}
	(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "sendMDIORegisterDumpUp",
		"(Ljava/lang/String;)V"), give(e, b));
	upcalled(e);
}

JNIEXPORT void JNICALL AC(mdioSetRegister)(JNIEnv *e, jobject o, jint d, jint r, jint v)
{
	mdio[d & 31][r & 31] = v;
	say(C ".mdioSetRegister(%d, %d, %d)", d, r, v);
}

JNIEXPORT void JNICALL AC(fpgaDumpRegisters)(JNIEnv *e, jobject o)
{
	char b[4096];
	say(C ".fpgaDumpRegisters()");
	snprintf(b, sizeof b, "TxNCOConst=%d IPGLen=%d RxLen=%d RxNCOConst=%d RxFFrmThr=%d RxEthFrmLen=%d "
		"TxACMAvb=%d TxACMGain=%d TrackingCoefficient=%d TxIniFill=%d PwmOutput=%d T1Port1Control=0x%x "
		"T1Port2Control=0x%x TxDebug=%d", txNCOConst, ipgLen, rxLen, rxNCOConst, rxFFrmThr, rxEthFrmLen,
		txACMAvb, txACMGain, tracking, txIniFill, pwmOutput, t1Port1, t1Port2, txDebug);
	dumpRegs(b, sizeof b, "r", reg, 256);
	(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "sendFPGARegisterDumpUp",
		"(Ljava/lang/String;)V"), give(e, b));
	upcalled(e);
}

JNIEXPORT void JNICALL AC(fpgaSetRegister)(JNIEnv *e, jobject o, jint r, jint v)
{
	reg[r & 255] = v;
	say(C ".fpgaSetRegister(%d, %d)", r, v);
}

JNIEXPORT jint JNICALL AC(fpgaGetRegister)(JNIEnv *e, jobject o, jint r)
{
	say(C ".fpgaGetRegister(%d) = %d", r, reg[r & 255]);
	return reg[r & 255];
}

GETI(AC, C, adcGet, adc)
CALL(AC, C, eepromUpdateFormat)
GETI(AC, C, eepromGetPwmOutput, eepromPwm)
SETI(AC, C, eepromSetPwmOutput, eepromPwm)
GETS(AC, C, eepromGetAcSerialNum, eepromSerial)
SETS(AC, C, eepromSetAcSerialNum, eepromSerial)

JNIEXPORT jint JNICALL AC(eepromGetGainTableEntry)(JNIEnv *e, jobject o, jint i)
{
	say(C ".eepromGetGainTableEntry(%d) = 0x%x", i, eepromTable[i % 6]);
	return eepromTable[i % 6];
}

JNIEXPORT void JNICALL AC(eepromSetGainTableEntry)(JNIEnv *e, jobject o, jint i, jint v)
{
	eepromTable[i % 6] = v;
	say(C ".eepromSetGainTableEntry(%d, 0x%x)", i, v);
}

JNIEXPORT void JNICALL AC(marvellSetMulticastLimit)(JNIEnv *e, jobject o, jint port, jint limit)
{
	multicast[port & 7] = limit;
	say(C ".marvellSetMulticastLimit(%d, %d)", port, limit);
}

JNIEXPORT jint JNICALL AC(handlesT1E1OverRoh)(JNIEnv *e, jobject o)
{
	say(C ".handlesT1E1OverRoh() = 0");
	return 0;
}
