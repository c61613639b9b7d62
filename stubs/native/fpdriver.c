/*
 * Stand-in for the front panel behind tns.v38.fp.driver.fpDriver (see README): it keeps the
 * menus, screens and pick lists the driver builds, prints the shown screen when it is displayed
 * or updated, and its runloop is the keypad on standard input, one key line at a time:
 *   <line>           presses a command line: "goto" shows its screen, others call executeMethod
 *   <line> <index>   picks entry <index> of a selection line's pick list
 *   <line> <text>    enters <text> on an edit line
 *   back             shows the screen this one was reached from
 *   (empty line)     prints the shown screen again
 */
#include "idu.h"

#define FP(n) Java_tns_v38_fp_driver_fpDriver_##n
#define C "fpDriver"
#define SCREENS 64
#define LINES 32
#define LISTS 32
#define ITEMS 256

enum { NONE, COMMAND, SELECTION, EDIT, ROW };
struct line { int kind, arg, list, pick, maxLength; char text[KEPT], cmd[KEPT], value[KEPT]; };
static struct screen { int menu, prev; char title[KEPT]; struct line line[LINES]; } screen[SCREENS];
static char *item[LISTS][ITEMS];
static int items[LISTS], shown, led[16], sniffer;

static char *itemOf(struct line *l)
{
	return l->pick >= 0 && l->pick < items[l->list] ? item[l->list][l->pick] : "?";
}

/* prints the shown screen, numbering the lines a key can press (called under idu_lock) */
static void show(void)
{
	struct screen *s = &screen[shown];
	flockfile(stdout);
	printf("+---- screen %d %s\n", shown, s->title);
	for (int i = 0; i < LINES; i++) {
		struct line *l = &s->line[i];
		if (l->kind == ROW)
			printf("|     %s\n", l->text);
		else if (l->kind == COMMAND)
			printf("| %2d  %s%s\n", i, l->text, strcmp(l->cmd, "goto") ? "" : " >");
		else if (l->kind == SELECTION) {
			printf("| %2d  %s: %s   {", i, l->text, itemOf(l));
			for (int j = 0; j < items[l->list]; j++)
				printf(j ? ", %d %s" : "%d %s", j, item[l->list][j]);
			printf("}\n");
		} else if (l->kind == EDIT)
			printf("| %2d  %s: [%s]   (up to %d)\n", i, l->text, l->value, l->maxLength);
	}
	printf("+----\n");
	fflush(stdout);
	funlockfile(stdout);
}

static void init(JNIEnv *e, jint n, jstring title, int menu)
{
	pthread_mutex_lock(&idu_lock);
	int prev = screen[n].prev;
	memset(&screen[n], 0, sizeof screen[n]);
	screen[n].menu = menu;
	screen[n].prev = prev;
	keep(e, screen[n].title, title);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(initMenu)(JNIEnv *e, jobject o, jint n, jstring title)
{
	init(e, n, title, 1);
	say(C ".initMenu(%d, \"%s\")", n, screen[n].title);
}

JNIEXPORT void JNICALL FP(initScreen)(JNIEnv *e, jobject o, jint n)
{
	init(e, n, 0, 0);
	say(C ".initScreen(%d)", n);
}

/* sets line i of screen n (called under idu_lock) */
static struct line *set(JNIEnv *e, jint n, jint i, int kind, jstring text, jstring cmd)
{
	struct line *l = &screen[n].line[i];
	memset(l, 0, sizeof *l);
	l->kind = kind;
	keep(e, l->text, text);
	keep(e, l->cmd, cmd);
	return l;
}

JNIEXPORT void JNICALL FP(addMenuCommandLine)(JNIEnv *e, jobject o, jint n, jint i, jstring name, jstring cmd, jint arg)
{
	pthread_mutex_lock(&idu_lock);
	struct line *l = set(e, n, i, COMMAND, name, cmd);
	l->arg = arg;
	say(C ".addMenuCommandLine(%d, %d, \"%s\", \"%s\", %d)", n, i, l->text, l->cmd, arg);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(addMenuSelectionLine)(JNIEnv *e, jobject o, jint n, jint i, jstring name, jint list,
	jint pick, jstring cmd)
{
	pthread_mutex_lock(&idu_lock);
	struct line *l = set(e, n, i, SELECTION, name, cmd);
	l->list = list;
	l->pick = pick;
	say(C ".addMenuSelectionLine(%d, %d, \"%s\", %d, %d, \"%s\")", n, i, l->text, list, pick, l->cmd);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(addMenuEditLine)(JNIEnv *e, jobject o, jint n, jint i, jstring text, jint maxLength,
	jstring value, jstring allowed, jstring cmd)
{
	pthread_mutex_lock(&idu_lock);
	struct line *l = set(e, n, i, EDIT, text, cmd);
	l->maxLength = maxLength;
	keep(e, l->value, value);
	say(C ".addMenuEditLine(%d, %d, \"%s\", %d, \"%s\", \"%s\")", n, i, l->text, maxLength, l->value, l->cmd);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(addScreenRow)(JNIEnv *e, jobject o, jint n, jint i, jstring text)
{
	pthread_mutex_lock(&idu_lock);
	struct line *l = set(e, n, i, ROW, text, 0);
	say(C ".addScreenRow(%d, %d, \"%s\")", n, i, l->text);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(deleteLastElement)(JNIEnv *e, jobject o, jint n, jint i)
{
	screen[n].line[i].kind = NONE;
	say(C ".deleteLastElement(%d, %d)", n, i);
}

JNIEXPORT void JNICALL FP(displayScreen)(JNIEnv *e, jobject o, jint n)
{
	say(C ".displayScreen(%d)", n);
	pthread_mutex_lock(&idu_lock);
	shown = n;
	show();
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(updateScreen)(JNIEnv *e, jobject o, jint n)
{
	say(C ".updateScreen(%d)", n);
	pthread_mutex_lock(&idu_lock);
	if (n == shown)
		show();
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(newSelectionList)(JNIEnv *e, jobject o, jint n)
{
	pthread_mutex_lock(&idu_lock);
	while (items[n])
		free(item[n][--items[n]]);
	say(C ".newSelectionList(%d)", n);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(addSelectionListElement)(JNIEnv *e, jobject o, jint n, jstring name)
{
	pthread_mutex_lock(&idu_lock);
	char *s = item[n][items[n]++] = jstr(e, name);
	say(C ".addSelectionListElement(%d, \"%s\")", n, s);
	pthread_mutex_unlock(&idu_lock);
}

JNIEXPORT void JNICALL FP(setLed)(JNIEnv *e, jobject o, jint n, jint state)
{
	led[n & 15] = state;
	say(C ".setLed(%d, %d)", n, state);
}

SETI(FP, C, setSnifferMode, sniffer)

JNIEXPORT void JNICALL FP(runloop)(JNIEnv *e, jobject o)
{
	jmethodID exec = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "executeMethod",
		"(Ljava/lang/String;ILjava/lang/String;)V");
	char in[512];
	say(C ".runloop()");
	while (fgets(in, sizeof in, stdin)) {
		int i = -1, at = 0, arg = 0;
		char cmd[KEPT] = "", text[KEPT] = "";
		in[strcspn(in, "\r\n")] = 0;
		pthread_mutex_lock(&idu_lock);
		struct screen *s = &screen[shown];
		sscanf(in, "%d %n", &i, &at);
		struct line *l = i >= 0 && i < LINES ? &s->line[i] : 0;
		if (!strcmp(in, "back")) {
			shown = s->prev;
		} else if (l && l->kind == COMMAND && !strcmp(l->cmd, "goto")) {
			screen[l->arg].prev = shown;
			shown = l->arg;
		} else if (l && l->kind == COMMAND) {
			strcpy(cmd, l->cmd);
			arg = l->arg;
			strcpy(text, l->text);
		} else if (l && l->kind == SELECTION && at && atoi(in + at) >= 0 && atoi(in + at) < items[l->list]) {
			strcpy(cmd, l->cmd);
			arg = l->pick = atoi(in + at);
			strcpy(text, itemOf(l));
		} else if (l && l->kind == EDIT && at && in[at]) {
			strcpy(cmd, l->cmd);
			snprintf(l->value, KEPT, "%s", in + at);
			strcpy(text, l->value);
			arg = i;
		}
		pthread_mutex_unlock(&idu_lock);
		if (*cmd) {
			say(C ".runloop: executeMethod(\"%s\", %d, \"%s\")", cmd, arg, text);
			(*e)->PushLocalFrame(e, 8);
			(*e)->CallVoidMethod(e, o, exec, give(e, cmd), arg, give(e, text));
			upcalled(e);
			(*e)->PopLocalFrame(e, 0);
		}
		pthread_mutex_lock(&idu_lock);
		show();
		pthread_mutex_unlock(&idu_lock);
	}
}
