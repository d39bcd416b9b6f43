/*
 * Stand-in for the native serial-port library (nativeserialport_64.so / nativeserialport.so)
 * that pl.com.galnolix.serialport.TNativeSerialPort binds to; the shipped binary is not
 * available. Plain POSIX termios, so it drives any tty of this machine (a real port or a
 * pseudo-terminal).
 *
 * Build (Linux, 64-bit JVM):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o nativeserialport_64.so stubs/native/nativeserialport.c
 *
 * Codes as TSerialPortNative passes them: baud rate as the real rate; data bits 0..3 = 5..8;
 * stop bits 0 = 1, 1 = 1.5 (taken as 2), 2 = 2; parity 0 EVEN, 1 MARK, 2 NONE, 3 ODD, 4 SPACE.
 * get/readBytes wait at most the port's timeout (ms); bytesReceived gives the count of the
 * last read (0 when it timed out).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <unistd.h>

#define MAX_PORTS 64
#define DEFAULT_TIMEOUT_MS 1000

static struct { int fd; int timeout; int received; } ports[MAX_PORTS];
static int initialised = 0;

static void init(void) {
    if (!initialised) {
        for (int i = 0; i < MAX_PORTS; i++) ports[i].fd = -1;
        initialised = 1;
    }
}

static void throwSerial(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "pl/com/galnolix/serialport/ESerialPortException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, msg);
}

static int valid(JNIEnv *env, jint h) {
    init();
    if (h < 0 || h >= MAX_PORTS || ports[h].fd < 0) {
        throwSerial(env, "Port szeregowy nie jest otwarty");
        return 0;
    }
    return 1;
}

static speed_t toSpeed(jint baud) {
    switch (baud) {
        case 110: return B110;     case 300: return B300;     case 600: return B600;
        case 1200: return B1200;   case 2400: return B2400;   case 4800: return B4800;
        case 9600: return B9600;   case 19200: return B19200; case 38400: return B38400;
        case 57600: return B57600; case 115200: return B115200;
        default: return B9600;
    }
}

JNIEXPORT jint JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_open(JNIEnv *env, jclass c,
        jstring name, jint baud, jint dataBits, jint stopBits, jint parity) {
    init();
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    int fd = open(path, O_RDWR | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (fd < 0) { throwSerial(env, strerror(errno)); return -1; }
    struct termios t;
    if (tcgetattr(fd, &t) != 0) { close(fd); throwSerial(env, strerror(errno)); return -1; }
    cfmakeraw(&t);
    cfsetispeed(&t, toSpeed(baud));
    cfsetospeed(&t, toSpeed(baud));
    t.c_cflag &= ~CSIZE;
    t.c_cflag |= (dataBits == 0 ? CS5 : dataBits == 1 ? CS6 : dataBits == 2 ? CS7 : CS8);
    if (stopBits == 0) t.c_cflag &= ~CSTOPB; else t.c_cflag |= CSTOPB;
    t.c_cflag &= ~(PARENB | PARODD | CMSPAR);
    if (parity == 0) t.c_cflag |= PARENB;
    else if (parity == 3) t.c_cflag |= PARENB | PARODD;
    else if (parity == 1) t.c_cflag |= PARENB | PARODD | CMSPAR;
    else if (parity == 4) t.c_cflag |= PARENB | CMSPAR;
    t.c_cflag |= CLOCAL | CREAD;
    t.c_cc[VMIN] = 0;
    t.c_cc[VTIME] = 0;
    if (tcsetattr(fd, TCSANOW, &t) != 0) { close(fd); throwSerial(env, strerror(errno)); return -1; }
    for (int i = 0; i < MAX_PORTS; i++) {
        if (ports[i].fd < 0) {
            ports[i].fd = fd;
            ports[i].timeout = DEFAULT_TIMEOUT_MS;
            ports[i].received = 0;
            return i;
        }
    }
    close(fd);
    throwSerial(env, "Za dużo otwartych portów");
    return -1;
}

JNIEXPORT void JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_close(JNIEnv *env, jclass c, jint h) {
    init();
    if (h >= 0 && h < MAX_PORTS && ports[h].fd >= 0) {
        close(ports[h].fd);
        ports[h].fd = -1;
    }
}

static int writeAll(JNIEnv *env, jint h, const jbyte *data, jsize len, jboolean sync) {
    jsize done = 0;
    while (done < len) {
        ssize_t n = write(ports[h].fd, data + done, len - done);
        if (n < 0) {
            if (errno == EINTR) continue;
            throwSerial(env, strerror(errno));
            return 0;
        }
        done += n;
    }
    if (sync) tcdrain(ports[h].fd);
    return 1;
}

/* Reads up to len bytes, waiting at most the port's timeout for the first one. */
static int readSome(JNIEnv *env, jint h, jbyte *buf, int len) {
    int got = 0;
    while (got < len) {
        struct pollfd p = { ports[h].fd, POLLIN, 0 };
        int r = poll(&p, 1, got == 0 ? ports[h].timeout : 50);
        if (r < 0) {
            if (errno == EINTR) continue;
            throwSerial(env, strerror(errno));
            return -1;
        }
        if (r == 0) break;
        ssize_t n = read(ports[h].fd, buf + got, len - got);
        if (n < 0) {
            if (errno == EINTR || errno == EAGAIN) continue;
            throwSerial(env, strerror(errno));
            return -1;
        }
        if (n == 0) break;
        got += n;
    }
    ports[h].received = got;
    return got;
}

JNIEXPORT void JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_put(JNIEnv *env, jclass c, jint h, jbyte b, jboolean sync) {
    if (valid(env, h)) writeAll(env, h, &b, 1, sync);
}

JNIEXPORT jbyte JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_get(JNIEnv *env, jclass c, jint h) {
    jbyte b = 0;
    if (valid(env, h)) readSome(env, h, &b, 1);
    return b;
}

JNIEXPORT void JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_write(JNIEnv *env, jclass c, jint h, jbyteArray out, jboolean sync) {
    if (!valid(env, h)) return;
    jsize len = (*env)->GetArrayLength(env, out);
    jbyte *data = (*env)->GetByteArrayElements(env, out, NULL);
    writeAll(env, h, data, len, sync);
    (*env)->ReleaseByteArrayElements(env, out, data, JNI_ABORT);
}

JNIEXPORT jbyteArray JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_readBytes(JNIEnv *env, jclass c, jint h, jint count) {
    if (!valid(env, h) || count < 0) return NULL;
    jbyte *buf = malloc(count > 0 ? count : 1);
    int got = readSome(env, h, buf, count);
    jbyteArray res = NULL;
    if (got >= 0) {
        res = (*env)->NewByteArray(env, got);
        (*env)->SetByteArrayRegion(env, res, 0, got, buf);
    }
    free(buf);
    return res;
}

JNIEXPORT jboolean JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_isActive(JNIEnv *env, jclass c, jint h) {
    init();
    return h >= 0 && h < MAX_PORTS && ports[h].fd >= 0;
}

JNIEXPORT void JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_setTimeout(JNIEnv *env, jclass c, jint h, jint ms) {
    if (valid(env, h)) ports[h].timeout = ms;
}

JNIEXPORT jint JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_getTimeout(JNIEnv *env, jclass c, jint h) {
    return valid(env, h) ? ports[h].timeout : -1;
}

JNIEXPORT jint JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_bytesReceived(JNIEnv *env, jclass c, jint h) {
    return valid(env, h) ? ports[h].received : 0;
}

static void setLine(jint h, int bit, jboolean on) {
    init();
    if (h >= 0 && h < MAX_PORTS && ports[h].fd >= 0) ioctl(ports[h].fd, on ? TIOCMBIS : TIOCMBIC, &bit);
}

static jboolean getLine(jint h, int bit) {
    int st = 0;
    init();
    if (h < 0 || h >= MAX_PORTS || ports[h].fd < 0 || ioctl(ports[h].fd, TIOCMGET, &st) != 0) return JNI_FALSE;
    return (st & bit) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_setRTS(JNIEnv *env, jclass c, jint h, jboolean on) { setLine(h, TIOCM_RTS, on); }
JNIEXPORT void JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_setDTR(JNIEnv *env, jclass c, jint h, jboolean on) { setLine(h, TIOCM_DTR, on); }
JNIEXPORT jboolean JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_isCTSHigh(JNIEnv *env, jclass c, jint h) { return getLine(h, TIOCM_CTS); }
JNIEXPORT jboolean JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_isDSRHigh(JNIEnv *env, jclass c, jint h) { return getLine(h, TIOCM_DSR); }
JNIEXPORT jboolean JNICALL Java_pl_com_galnolix_serialport_TNativeSerialPort_isDCDHigh(JNIEnv *env, jclass c, jint h) { return getLine(h, TIOCM_CD); }
