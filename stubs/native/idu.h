/*
 * Stand-in for the IDU hardware and its C side (see README): shared helpers of the JNI library
 * "idu" (libidu.so). Each native keeps plain values, reads them back and prints one line naming
 * itself and its arguments.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* guards the kept strings and the front panel's screens */
extern pthread_mutex_t idu_lock;

/* the stand-in's versions, answered on the command port and read by the drivers */
#define MODEM_FW "2.08"
#define ODU_FW "0.4.7"
#define FPGA_MAJOR 1
#define FPGA_MINOR 24
#define IDU_SW "1.0"

/* ODU control register: bit 0x08 is the transmitter; the modem readings follow it */
extern int odu_control;

/* prints one line and flushes it */
void say(const char *fmt, ...);

/* a malloc'd copy of a Java string ("" for null) */
char *jstr(JNIEnv *e, jstring s);

/* replaces a kept string (a char array of KEPT bytes) with a Java string's text */
#define KEPT 128
void keep(JNIEnv *e, char *var, jstring s);

/* reads a kept string back as a Java string */
jstring give(JNIEnv *e, char *var);

/* reports and clears an exception thrown by an upcall */
void upcalled(JNIEnv *e);

#define SETI(F, C, n, var) JNIEXPORT void JNICALL F(n)(JNIEnv *e, jobject o, jint v) \
	{ var = v; say(C "." #n "(%d)", v); }
#define GETI(F, C, n, var) JNIEXPORT jint JNICALL F(n)(JNIEnv *e, jobject o) \
	{ say(C "." #n "() = %d", var); return var; }
#define SETS(F, C, n, var) JNIEXPORT void JNICALL F(n)(JNIEnv *e, jobject o, jstring s) \
	{ pthread_mutex_lock(&idu_lock); keep(e, var, s); say(C "." #n "(\"%s\")", var); \
	  pthread_mutex_unlock(&idu_lock); }
#define GETS(F, C, n, var) JNIEXPORT jstring JNICALL F(n)(JNIEnv *e, jobject o) \
	{ pthread_mutex_lock(&idu_lock); say(C "." #n "() = \"%s\"", var); \
	  jstring r = give(e, var); pthread_mutex_unlock(&idu_lock); return r; }
#define CALL(F, C, n) JNIEXPORT void JNICALL F(n)(JNIEnv *e, jobject o) { say(C "." #n "()"); }
