/*
 * Stand-in for CeltoLib.dll, the card terminal's library that pl.aldelin.celto.CeltoLib binds
 * to (not available). It drives a terminal line given as host:port in the environment variable
 * CELTO_LINE (a local stand-in of the terminal, e.g. on 127.0.0.1), one text line per message:
 *
 *   to the terminal:   OPEN <last ticket result> | AUTHORIZE <amount in grosze> | FINALIZE | CLOSE
 *   from the terminal: STATUS <status code> <error code> <yield printer 0|1> <status text>|<error text>
 *                      ... and END after the last status of a request.
 *
 * Every STATUS line is passed to CeltoLib.UpdateCeltoStatus, texts byte by byte as the real
 * library does. Without a line, or when it breaks, the transaction is reported as failed
 * (error -1 / -256), so nothing is ever accepted by default.
 *
 * Build (Linux):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libCeltoLib.so stubs/native/celtolib.c
 * and run with -Djava.library.path=<folder of libCeltoLib.so>.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static int line = -1;

static jstring widened(JNIEnv *env, const char *s) {
    size_t n = strlen(s);
    jchar *buf = malloc((n + 1) * sizeof(jchar));
    for (size_t i = 0; i < n; i++) buf[i] = (unsigned char) s[i];
    jstring r = (*env)->NewString(env, buf, (jsize) n);
    free(buf);
    return r;
}

static void status(JNIEnv *env, jobject self, int code, const char *text, int error, const char *errorText, int yield) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "UpdateCeltoStatus", "(ILjava/lang/String;ILjava/lang/String;Z)V");
    if (m == NULL) return;
    (*env)->CallVoidMethod(env, self, m, code, widened(env, text), error, widened(env, errorText), yield ? JNI_TRUE : JNI_FALSE);
}

static int readLine(char *buf, int size) {
    int n = 0;
    char c;
    while (n < size - 1) {
        ssize_t r = read(line, &c, 1);
        if (r <= 0) return -1;
        if (c == '\n') break;
        if (c != '\r') buf[n++] = c;
    }
    buf[n] = 0;
    return n;
}

/* Sends one request and hands every STATUS of the answer to Java; 0 when END arrived. */
static int request(JNIEnv *env, jobject self, const char *msg) {
    char buf[1024];
    if (line < 0 || write(line, msg, strlen(msg)) < 0) return -1;
    for (;;) {
        if (readLine(buf, sizeof buf) < 0) return -1;
        if (strcmp(buf, "END") == 0) return 0;
        int code, error, yield, pos = 0;
        if (sscanf(buf, "STATUS %d %d %d %n", &code, &error, &yield, &pos) >= 3 && pos > 0) {
            char *text = buf + pos;
            char *errorText = strchr(text, '|');
            if (errorText != NULL) *errorText++ = 0; else errorText = "";
            status(env, self, code, text, error, errorText, yield);
        }
    }
}

JNIEXPORT jboolean JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTOpen(JNIEnv *env, jobject self, jstring last) {
    const char *addr = getenv("CELTO_LINE");
    if (addr == NULL || strchr(addr, ':') == NULL) {
        status(env, self, 0, "Brak linii terminala", -1, "Nie ustawiono CELTO_LINE (host:port)", 0);
        return JNI_FALSE;
    }
    if (line < 0) {
        char host[256];
        snprintf(host, sizeof host, "%.*s", (int) (strchr(addr, ':') - addr), addr);
        struct addrinfo hints = {0}, *res;
        hints.ai_socktype = SOCK_STREAM;
        if (getaddrinfo(host, strchr(addr, ':') + 1, &hints, &res) != 0) {
            status(env, self, 0, "Brak linii terminala", -1, addr, 0);
            return JNI_FALSE;
        }
        line = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
        if (line < 0 || connect(line, res->ai_addr, res->ai_addrlen) != 0) {
            if (line >= 0) close(line);
            line = -1;
            freeaddrinfo(res);
            status(env, self, 0, "Brak połączenia z terminalem", -1, addr, 0);
            return JNI_FALSE;
        }
        freeaddrinfo(res);
    }
    const char *l = (*env)->GetStringUTFChars(env, last, NULL);
    char msg[1100];
    snprintf(msg, sizeof msg, "OPEN %s\n", l);
    (*env)->ReleaseStringUTFChars(env, last, l);
    return request(env, self, msg) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTAuthorize(JNIEnv *env, jobject self, jint amount) {
    char msg[64];
    snprintf(msg, sizeof msg, "AUTHORIZE %d\n", (int) amount);
    if (request(env, self, msg) != 0)
        status(env, self, 0, "Błąd terminala", -256, "nie udało się odczytać stanu transakcji", 0);
}

JNIEXPORT void JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTFinalize(JNIEnv *env, jobject self) {
    if (request(env, self, "FINALIZE\n") != 0)
        status(env, self, 0, "Błąd terminala", -256, "nie udało się odczytać stanu transakcji", 0);
}

JNIEXPORT jboolean JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTClose(JNIEnv *env, jobject self) {
    if (line >= 0) {
        request(env, self, "CLOSE\n");
        close(line);
        line = -1;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTRelease(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTMinimize(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pl_aldelin_celto_CeltoLib_JNEFTRestore(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}
