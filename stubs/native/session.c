/*
 * Stand-in for the IDU host's C side behind tns.core.session.SessionJNI (see README): network,
 * uptime and security values kept plainly, and the runloop serving the unit's command port 22005,
 * one line in and one line out as CmdClient speaks it.
 */
#include "idu.h"
#include <arpa/inet.h>
#include <time.h>

#define SJ(n) Java_tns_core_session_SessionJNI_##n

pthread_mutex_t idu_lock = PTHREAD_MUTEX_INITIALIZER;
static time_t started;
static int oamMode, encryption;
static char keyPhrase[KEPT], partNum[KEPT], serNum[KEPT];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	started = time(0);
	return JNI_VERSION_1_8;
}

void say(const char *fmt, ...)
{
	va_list a;
	va_start(a, fmt);
	flockfile(stdout);
	fputs("[idu] ", stdout);
	vprintf(fmt, a);
	putchar('\n');
	fflush(stdout);
	funlockfile(stdout);
	va_end(a);
}

char *jstr(JNIEnv *e, jstring s)
{
	if (!s)
		return strdup("");
	const char *c = (*e)->GetStringUTFChars(e, s, 0);
	char *r = strdup(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return r;
}

void keep(JNIEnv *e, char *var, jstring s)
{
	char *c = jstr(e, s);
	snprintf(var, KEPT, "%s", c);
	free(c);
}

jstring give(JNIEnv *e, char *var)
{
	return (*e)->NewStringUTF(e, var);
}

void upcalled(JNIEnv *e)
{
	if ((*e)->ExceptionCheck(e)) {
		(*e)->ExceptionDescribe(e);
		(*e)->ExceptionClear(e);
	}
}

JNIEXPORT jint JNICALL SJ(isRemoteAlarmed)(JNIEnv *e, jobject o)
{
	say("SessionJNI.isRemoteAlarmed() = 0");
	return 0;
}

CALL(SJ, "SessionJNI", configNetworkInterface)
SETI(SJ, "SessionJNI", setOverairOamMode, oamMode)
SETI(SJ, "SessionJNI", setEncryptionMode, encryption)
SETS(SJ, "SessionJNI", setInitKeyPhrase, keyPhrase)

JNIEXPORT void JNICALL SJ(setPartNumSerNum)(JNIEnv *e, jobject o, jstring pn, jstring sn)
{
	pthread_mutex_lock(&idu_lock);
	keep(e, partNum, pn);
	keep(e, serNum, sn);
	say("SessionJNI.setPartNumSerNum(\"%s\", \"%s\")", partNum, serNum);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT jstring JNICALL SJ(getUptimeString)(JNIEnv *e, jobject o)
{
	char b[64];
	int s = time(0) - started;
	snprintf(b, sizeof b, "%dd %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
	say("SessionJNI.getUptimeString() = \"%s\"", b);
	return give(e, b);
}

/* answers one command line of the command port into out */
static void answer(JNIEnv *e, jobject o, char *line, int *loggedIn, char *out, size_t len)
{
	char cmd[32] = "", a1[256] = "", a2[256] = "";
	jclass c = (*e)->GetObjectClass(e, o);
	sscanf(line, "%31s %255s %255s", cmd, a1, a2);
	snprintf(out, len, "failed");
	if (!strcmp(cmd, "login")) {
		jmethodID m = (*e)->GetMethodID(e, c, "validateLogin", "(Ljava/lang/String;Ljava/lang/String;)I");
		*loggedIn = (*e)->CallIntMethod(e, o, m, give(e, a1), give(e, a2)) == 0;
		if (*loggedIn)
			snprintf(out, len, "logged in");
	} else if (!*loggedIn) {
	} else if (!strcmp(cmd, "validate")) {
		jmethodID m = (*e)->GetMethodID(e, c, "validateKey", "(Ljava/lang/String;)I");
		snprintf(out, len, "%d", (*e)->CallIntMethod(e, o, m, give(e, a1)));
	} else if (!strcmp(cmd, "enable")) {
		(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, c, "enableFeatures", "(Ljava/lang/String;)V"), give(e, a1));
		snprintf(out, len, "ok");
	} else if (!strcmp(cmd, "reload")) {
		(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, c, "reloadConfigs", "()V"));
		snprintf(out, len, "ok");
	} else if (!strcmp(cmd, "mdmfw"))
		snprintf(out, len, "%s", MODEM_FW);
	else if (!strcmp(cmd, "odufw"))
		snprintf(out, len, "%s", ODU_FW);
	else if (!strcmp(cmd, "fpgav"))
		snprintf(out, len, "v%dr%d", FPGA_MAJOR, FPGA_MINOR);
	else if (!strcmp(cmd, "swver"))
		snprintf(out, len, "%s", IDU_SW);
	else if (!strcmp(cmd, "pnum"))
		snprintf(out, len, "%s", partNum);
	else if (!strcmp(cmd, "snum"))
		snprintf(out, len, "%s", serNum);
	upcalled(e);
	say("SessionJNI.runloop: %s -> %s", cmd, out);
}

JNIEXPORT void JNICALL SJ(runloop)(JNIEnv *e, jobject o)
{
	int s = socket(AF_INET, SOCK_STREAM, 0), one = 1;
	struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(22005) };
	say("SessionJNI.runloop()");
	setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
	if (bind(s, (struct sockaddr *)&a, sizeof a) || listen(s, 4)) {
		perror("SessionJNI.runloop: command port 22005");
		return;
	}
	for (;;) {
		int fd = accept(s, 0, 0), loggedIn = 0;
		FILE *in = fdopen(fd, "r");
		char line[600], out[300];
		while (in && fgets(line, sizeof line, in)) {
			(*e)->PushLocalFrame(e, 16);
			answer(e, o, line, &loggedIn, out, sizeof out);
			(*e)->PopLocalFrame(e, 0);
			dprintf(fd, "%s\n", out);
		}
		if (in)
			fclose(in);
	}
}
