/*
 * Stand-in for the IDU's C tasks at their ends of the /dev/pipe FIFOs (see README).
 *   pipes                 makes the six FIFOs afresh, keeps them all open and prints each packNship
 *                         message that the Java side writes on dbgJava2C and cqJava2C
 *   pipes <to> <item>...  writes one packNship message into /dev/pipe/<to>C2Java, where <to> is
 *                         alarm, dbg, estats or cq and each item is i1:<n>, i2:<n>, i4:<n> or s:<text>
 * Items are packed as packNshipWriter packs them: a type byte (0 int1, 1 int2, 2 int4, 3 string),
 * then the value big-endian, a string as its 4-byte length and its bytes.
 */
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static const char *names[] = { "dbgC2Java", "estatsC2Java", "alarmC2Java", "cqC2Java", "dbgJava2C", "cqJava2C" };

/* prints the items of one message read from pipe name */
static void print(const char *name, unsigned char *b, int n)
{
	printf("[pipes] %s:", name);
	for (int k = 0; k < n;) {
		int t = b[k++], len;
		if (t == 0 && k + 1 <= n)
			printf(" i1:%d", (signed char)b[k]), k += 1;
		else if (t == 1 && k + 2 <= n)
			printf(" i2:%d", (short)(b[k] << 8 | b[k + 1])), k += 2;
		else if (t == 2 && k + 4 <= n)
			printf(" i4:%d", (int)((unsigned)b[k] << 24 | b[k + 1] << 16 | b[k + 2] << 8 | b[k + 3])), k += 4;
		else if (t == 3 && k + 4 <= n && (len = b[k] << 24 | b[k + 1] << 16 | b[k + 2] << 8 | b[k + 3]) <= n - k - 4)
			printf(" s:%.*s", len, b + k + 4), k += 4 + len;
		else {
			printf(" (bad item type %d)", t);
			break;
		}
	}
	printf("\n");
	fflush(stdout);
}

static int serve(void)
{
	struct pollfd in[2];
	char path[64];
	mkdir("/dev/pipe", 0755);
	for (int i = 0; i < 6; i++) {
		snprintf(path, sizeof path, "/dev/pipe/%s", names[i]);
		unlink(path);
		mkfifo(path, 0666);
		int fd = open(path, O_RDWR);
		if (fd < 0) {
			perror(path);
			return 1;
		}
		if (i >= 4)
			in[i - 4] = (struct pollfd){ .fd = fd, .events = POLLIN };
	}
	printf("[pipes] /dev/pipe ready\n");
	fflush(stdout);
	for (;;) {
		unsigned char b[8192];
		poll(in, 2, -1);
		for (int i = 0; i < 2; i++)
			if (in[i].revents & POLLIN)
				print(names[4 + i], b, read(in[i].fd, b, sizeof b));
	}
}

int main(int argc, char **argv)
{
	unsigned char b[8192];
	char path[64];
	int n = 0;
	if (argc < 2)
		return serve();
	for (int i = 2; i < argc; i++) {
		char *a = argv[i];
		long x = strtol(a + 3, 0, 0);
		int len = strlen(a + 2), room = n + 8 + len < (int)sizeof b;
		if (room && !strncmp(a, "s:", 2)) {
			b[n++] = 3;
			b[n++] = len >> 24, b[n++] = len >> 16, b[n++] = len >> 8, b[n++] = len;
			memcpy(b + n, a + 2, len);
			n += len;
		} else if (room && !strncmp(a, "i1:", 3))
			b[n++] = 0, b[n++] = x;
		else if (room && !strncmp(a, "i2:", 3))
			b[n++] = 1, b[n++] = x >> 8, b[n++] = x;
		else if (room && !strncmp(a, "i4:", 3))
			b[n++] = 2, b[n++] = x >> 24, b[n++] = x >> 16, b[n++] = x >> 8, b[n++] = x;
		else {
			fprintf(stderr, "pipes: bad item %s\n", a);
			return 2;
		}
	}
	snprintf(path, sizeof path, "/dev/pipe/%sC2Java", argv[1]);
	int fd = open(path, O_WRONLY);
	if (fd < 0 || write(fd, b, n) != n) {
		perror(path);
		return 1;
	}
	print(path + 10, b, n);
	return 0;
}
