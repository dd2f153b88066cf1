/*
 * Stand-in for the router vendor's JNI library, the one AossAsyncTask and Aoss2AsyncTask load by
 * AossAsyncTask.libraryName. Written from those Java callers only; it does the real work.
 *
 * AOSS1 (AossStart): scans for the ESSID-AOSS network through the AossApiForJni callbacks,
 * connects to it and runs a small text key exchange with the router stand-in (stubs/java/stubs/
 * Router.java) over TCP, then fills AossInfo with exactly the networks received:
 *   client: HELLO <client MAC, 12 hex digits>
 *   router: NET<TAB>band<TAB>security<TAB>ssid<TAB>key   per network, then END   (or ERROR <n>)
 *   client: OK
 * AOSS2: Basic-auth key, RSA keys (OpenSSL libcrypto; N and E as upper-case hex, ciphertext as
 * upper-case hex, PKCS#1 v1.5 padding) and one HTTP request per tslRequest call.
 *
 * Where it connects comes from Java system properties: aoss.stub.host (AOSS1 peer address),
 * aoss.stub.aoss1.port, aoss.stub.aoss2.port (AOSS2 port on the gateway address the app passes).
 */
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/evp.h>
#include <openssl/rsa.h>

#define ESSID_AOSS     "ESSID-AOSS"
#define ESSID_AOSS_KEY "aoss-setup-13"  /* WEP-104 key of the setup network, 13 ASCII chars */
#define CANCELLED      99999
#define RECV_TIMEOUT   30               /* seconds without the whole AOSS2 response */

/* tslRequest transport errors */
enum { ERR_RESOLVE = 1, ERR_SOCKET, ERR_CONNECT, ERR_SEND, ERR_RECV, ERR_TIMEOUT, ERR_EMPTY };

static volatile int aoss_cancelled;
static volatile int aoss2_cancelled;
static int log_level = 4;               /* android.util.Log priorities, 2 VERBOSE .. 6 ERROR */
static EVP_PKEY *rsa_key;

#define LOG(prio, ...) do { if ((prio) >= log_level) { \
    fprintf(stderr, "AossJni: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

/* ---- JNI helpers ---- */

static int failed(JNIEnv *env)
{
    return (*env)->ExceptionCheck(env);
}

/* The UTF-8 bytes of a Java string, NUL-terminated, malloc'd; NULL for a null string. */
static char *to_c(JNIEnv *env, jstring s, size_t *len)
{
    if (s == NULL) return NULL;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getBytes",
                                      "(Ljava/lang/String;)[B");
    jbyteArray b = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
    if (b == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, b);
    char *r = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *)r);
    r[n] = 0;
    if (len) *len = n;
    (*env)->DeleteLocalRef(env, b);
    return r;
}

/* A Java string from UTF-8 bytes. */
static jstring to_j(JNIEnv *env, const char *s, size_t n)
{
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *)s);
    return (*env)->NewObject(env, c, m, b, (*env)->NewStringUTF(env, "UTF-8"));
}

/* System.getProperty(name), malloc'd, or NULL when unset. */
static char *get_prop(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, name));
    return to_c(env, v, NULL);
}

static jobject new_list(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
}

/* Calls the setter named fmt % field on o with one object argument. */
static void call_set(JNIEnv *env, jobject o, const char *fmt, const char *field, const char *sig,
                     jobject v)
{
    char name[64];
    snprintf(name, sizeof name, fmt, field);
    jmethodID m = method(env, o, name, sig);
    if (m) (*env)->CallVoidMethod(env, o, m, v);
}

/* ---- hex ---- */

static int hexval(int c)
{
    if (c >= '0' && c <= '9') return c - '0';
    c |= 32;
    return c >= 'a' && c <= 'f' ? c - 'a' + 10 : -1;
}

/* Decodes n bytes of hex text into out; -1 on a non-hex digit. */
static int hex_decode(const char *s, unsigned char *out, size_t n)
{
    for (size_t i = 0; i < n; i++) {
        int hi = hexval(s[2 * i]), lo = hexval(s[2 * i + 1]);
        if (hi < 0 || lo < 0) return -1;
        out[i] = (unsigned char)(hi << 4 | lo);
    }
    return 0;
}

static void hex_encode(const unsigned char *in, size_t n, char *out)
{
    for (size_t i = 0; i < n; i++) sprintf(out + 2 * i, "%02X", in[i]);
    out[2 * n] = 0;
}

/* ---- sockets ---- */

/* A connected TCP socket, or -ERR_RESOLVE / -ERR_SOCKET / -ERR_CONNECT. */
static int tcp_connect(const char *host, const char *port)
{
    struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai;
    if (host == NULL || port == NULL || getaddrinfo(host, port, &hints, &ai) != 0)
        return -ERR_RESOLVE;
    int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    int r = fd < 0 ? -ERR_SOCKET : connect(fd, ai->ai_addr, ai->ai_addrlen) == 0 ? fd : -ERR_CONNECT;
    if (r == -ERR_CONNECT) close(fd);
    freeaddrinfo(ai);
    return r;
}

static int send_all(int fd, const char *p, size_t n)
{
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        p += w;
        n -= w;
    }
    return 0;
}

/* ---- AOSS1 ---- */

static const struct { const char *name, *field; int wep_len; short bit; } kinds[] = {
    { "WEP40", "Wep40", 5, 1 }, { "WEP104", "Wep104", 13, 2 },
    { "TKIP", "WpaPskTkip", 0, 4 }, { "AES", "WpaPskAes", 0, 8 },
};

/* Stores one "band TAB security TAB ssid TAB key" entry in info; returns its security bit. */
static short store_net(JNIEnv *env, jobject info, char *entry)
{
    char *save, *band = strtok_r(entry, "\t", &save), *sec = strtok_r(NULL, "\t", &save);
    char *ssid = strtok_r(NULL, "\t", &save), *key = strtok_r(NULL, "\t", &save);
    if (band == NULL || sec == NULL || ssid == NULL || key == NULL) return 0;
    int k = 0;
    while (k < 4 && strcmp(kinds[k].name, sec) != 0) k++;
    if (k == 4) return 0;
    int a = strcmp(band, "11a") == 0;
    jobject si = (*env)->CallObjectMethod(env, info,
            method(env, info, a ? "getSecureInfo11a" : "getSecureInfo11g",
                   "()Ljp/belviren/aoss/value/AossSecureInfo;"));
    if (si == NULL) return 0;
    call_set(env, si, "set%sSsid", kinds[k].field, "(Ljava/lang/String;)V",
             to_j(env, ssid, strlen(ssid)));
    if (kinds[k].wep_len) {
        /* A WEP key is either the ASCII key itself or its bytes in hex. */
        int n = kinds[k].wep_len;
        unsigned char kb[13] = { 0 };
        size_t kl = strlen(key);
        if (kl != 2 * (size_t)n || hex_decode(key, kb, n) != 0)
            memcpy(kb, key, kl < (size_t)n ? kl : (size_t)n);
        jbyteArray arr = (*env)->NewByteArray(env, n);
        (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)kb);
        call_set(env, si, "set%sKey1", kinds[k].field, "([B)V", arr);
    } else {
        call_set(env, si, "set%s", kinds[k].field, "(Ljava/lang/String;)V",
                 to_j(env, key, strlen(key)));
    }
    return (short)(a ? kinds[k].bit << 8 : kinds[k].bit);
}

/* Records an AOSS error number in info and gives the non-zero return of AossStart. */
static jint aoss_fail(JNIEnv *env, jobject info, int n)
{
    LOG(6, "AossStart: error %d", n);
    (*env)->CallVoidMethod(env, info, method(env, info, "setAossResult", "(B)V"), (jbyte)n);
    return 1;
}

/* True when the scan list holds a WEP ESSID-AOSS entry. */
static int lists_aoss(JNIEnv *env, jobject list)
{
    jmethodID size = method(env, list, "size", "()I");
    jmethodID get = method(env, list, "get", "(I)Ljava/lang/Object;");
    int found = 0;
    for (jint i = 0, n = (*env)->CallIntMethod(env, list, size); i < n && !found; i++) {
        (*env)->PushLocalFrame(env, 16);
        jobject sr = (*env)->CallObjectMethod(env, list, get, i);
        jclass c = (*env)->GetObjectClass(env, sr);
        char *ssid = to_c(env, (*env)->GetObjectField(env, sr,
                (*env)->GetFieldID(env, c, "SSID", "Ljava/lang/String;")), NULL);
        char *caps = to_c(env, (*env)->GetObjectField(env, sr,
                (*env)->GetFieldID(env, c, "capabilities", "Ljava/lang/String;")), NULL);
        found = ssid && caps && strcmp(ssid, ESSID_AOSS) == 0 && strstr(caps, "[WEP]") != NULL;
        free(ssid);
        free(caps);
        (*env)->PopLocalFrame(env, NULL);
    }
    return found;
}

/* The key exchange with the router over TCP; fills info. 0, -1 on cancel, else an AOSS error. */
static int exchange(JNIEnv *env, jobject info, jobject api, jmethodID status)
{
    char *host = get_prop(env, "aoss.stub.host"), *port = get_prop(env, "aoss.stub.aoss1.port");
    int fd = tcp_connect(host, port);
    LOG(3, "AOSS1 peer %s:%s -> %d", host ? host : "(unset)", port ? port : "(unset)", fd);
    free(host);
    free(port);
    if (fd < 0) return 3;
    struct timeval tv = { 10, 0 };
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    FILE *in = fdopen(fd, "r");

    unsigned char mac[6] = { 0 };
    jbyteArray m = (*env)->CallObjectMethod(env, info, method(env, info, "getMacAddress", "()[B"));
    if (m && (*env)->GetArrayLength(env, m) >= 6) (*env)->GetByteArrayRegion(env, m, 0, 6, (jbyte *)mac);
    char line[512], mac_hex[13];
    hex_encode(mac, 6, mac_hex);
    snprintf(line, sizeof line, "HELLO %s\n", mac_hex);
    int r = 3, done = 0, n;             /* 3: nothing answered, 4: answer broken off */
    if (send_all(fd, line, strlen(line)) == 0
        && ((*env)->CallIntMethod(env, api, status, 3) < 0 || failed(env)))
        r = -1;

    short bits = 0;
    while (r > 0 && !aoss_cancelled && fgets(line, sizeof line, in)) {
        r = 4;
        line[strcspn(line, "\r\n")] = 0;
        if (strcmp(line, "END") == 0) {
            done = 1;
            break;
        }
        if (sscanf(line, "ERROR %d", &n) == 1) {
            r = n;
            break;
        }
        if (strncmp(line, "NET\t", 4) == 0) {
            (*env)->PushLocalFrame(env, 32);
            bits |= store_net(env, info, line + 4);
            (*env)->PopLocalFrame(env, NULL);
        }
        if (failed(env)) r = -1;
    }
    if (done) {
        send_all(fd, "OK\n", 3);
        r = 0;
        if ((*env)->CallIntMethod(env, api, status, 4) < 0 || failed(env)) r = -1;
        else (*env)->CallVoidMethod(env, info, method(env, info, "setSupportSecurity", "(S)V"), bits);
        LOG(3, "AOSS1 exchange done, support security 0x%x", bits);
    }
    fclose(in);
    return aoss_cancelled ? -1 : r;
}

JNIEXPORT jint JNICALL
Java_jp_belviren_aoss_util_AossAsyncTask_AossStart(JNIEnv *env, jobject self, jobject info,
                                                   jobject ctrl, jobject api)
{
    (void)self;
    (void)ctrl;
    aoss_cancelled = 0;
    jmethodID status = method(env, api, "AossStatus", "(I)I");
    jmethodID sleep = method(env, api, "AossSleep", "(I)V");
    jmethodID bss = method(env, api, "AossWlanGetBssList", "(Ljava/util/List;)I");
    jmethodID conn = method(env, api, "AossWlanConnect",
                            "(Ljava/util/List;ILjp/belviren/aoss/value/AossLinkStat;)I");
    int tries = (*env)->CallShortMethod(env, info, method(env, info, "getRetryCount_Scan", "()S"));
    int interval = (*env)->CallShortMethod(env, info, method(env, info, "getRetryInterval_Scan", "()S"));
    if (failed(env) || (*env)->CallIntMethod(env, api, status, 1) < 0 || failed(env)) return -1;

    /* Discover: scan until the setup network is listed. */
    int found = 0;
    for (int i = 0; !found && i < (tries > 0 ? tries : 1); i++) {
        if (i > 0) (*env)->CallVoidMethod(env, api, sleep, interval);
        (*env)->PushLocalFrame(env, 16);
        jobject list = new_list(env);
        int r = aoss_cancelled || failed(env) || (*env)->CallIntMethod(env, api, bss, list) < 0
                || failed(env);
        found = !r && lists_aoss(env, list);
        (*env)->PopLocalFrame(env, NULL);
        if (r) return -1;
    }
    if (!found) return aoss_fail(env, info, 1);

    /* Join the setup network. */
    jobject sec = new_list(env);
    jmethodID add = method(env, sec, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, sec, add, (*env)->NewStringUTF(env, ESSID_AOSS));
    (*env)->CallBooleanMethod(env, sec, add, (*env)->NewStringUTF(env, ESSID_AOSS_KEY));
    jclass lc = (*env)->FindClass(env, "jp/belviren/aoss/value/AossLinkStat");
    if (lc == NULL) return -1;
    jobject link = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    int r = (*env)->CallIntMethod(env, api, conn, sec, 2, link);
    if (failed(env) || r == -1 || aoss_cancelled) return -1;
    if (r != 0 || (*env)->CallIntMethod(env, link, method(env, link, "getLinkStat", "()I")) != 1)
        return aoss_fail(env, info, 3);
    if ((*env)->CallIntMethod(env, api, status, 2) < 0 || failed(env)) return -1;

    /* Exchange keys with the router. */
    r = exchange(env, info, api, status);
    if (r < 0 || failed(env)) return -1;
    if (r > 0) return aoss_fail(env, info, r);
    if ((*env)->CallIntMethod(env, api, status, 5) < 0 || failed(env)) return -1;
    return 0;
}

JNIEXPORT void JNICALL
Java_jp_belviren_aoss_util_AossAsyncTask_AossCancel(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    aoss_cancelled = 1;
}

/* ---- AOSS2 ---- */

JNIEXPORT jstring JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_makeBasicAuthKey(JNIEnv *env, jobject self,
                                                          jstring user, jstring pw)
{
    (void)self;
    size_t ul = 0, pl = 0;
    char *u = to_c(env, user, &ul), *p = to_c(env, pw, &pl);
    jstring r;
    if (u == NULL || p == NULL) {
        r = (*env)->NewStringUTF(env, "");
    } else {
        char *in = malloc(ul + pl + 2);
        int n = sprintf(in, "%s:%s", u, p);
        unsigned char *out = malloc(4 * ((n + 2) / 3) + 1);
        EVP_EncodeBlock(out, (unsigned char *)in, n);
        r = (*env)->NewStringUTF(env, (char *)out);
        free(in);
        free(out);
    }
    free(u);
    free(p);
    return r;
}

JNIEXPORT jint JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_Aoss2RSAKeygen(JNIEnv *env, jobject self,
                                                        jobjectArray arr, jint bits)
{
    (void)self;
    if (aoss2_cancelled) return CANCELLED;
    EVP_PKEY *k = EVP_RSA_gen((unsigned int)bits);
    BIGNUM *n = NULL, *e = NULL;
    if (k == NULL || !EVP_PKEY_get_bn_param(k, OSSL_PKEY_PARAM_RSA_N, &n)
        || !EVP_PKEY_get_bn_param(k, OSSL_PKEY_PARAM_RSA_E, &e)) {
        LOG(6, "RSA keygen of %d bits failed", bits);
        EVP_PKEY_free(k);
        BN_free(n);
        return 1;
    }
    char *nh = BN_bn2hex(n), *eh = BN_bn2hex(e);
    (*env)->SetObjectArrayElement(env, arr, 0, (*env)->NewStringUTF(env, nh));
    (*env)->SetObjectArrayElement(env, arr, 1, (*env)->NewStringUTF(env, eh));
    OPENSSL_free(nh);
    OPENSSL_free(eh);
    BN_free(n);
    BN_free(e);
    EVP_PKEY_free(rsa_key);
    rsa_key = k;
    LOG(3, "RSA key of %d bits made", bits);
    return aoss2_cancelled ? CANCELLED : failed(env) ? 1 : 0;
}

/* Encrypts or decrypts with the kept key, PKCS#1 v1.5 padding; malloc'd result or NULL. */
static unsigned char *rsa_crypt(int (*init)(EVP_PKEY_CTX *),
                                int (*op)(EVP_PKEY_CTX *, unsigned char *, size_t *,
                                          const unsigned char *, size_t),
                                const unsigned char *in, size_t inl, size_t *outl)
{
    EVP_PKEY_CTX *c = rsa_key ? EVP_PKEY_CTX_new(rsa_key, NULL) : NULL;
    unsigned char *out = NULL;
    if (c && init(c) > 0 && EVP_PKEY_CTX_set_rsa_padding(c, RSA_PKCS1_PADDING) > 0
        && op(c, NULL, outl, in, inl) > 0 && (out = malloc(*outl + 1)) != NULL
        && op(c, out, outl, in, inl) <= 0) {
        free(out);
        out = NULL;
    }
    EVP_PKEY_CTX_free(c);
    return out;
}

JNIEXPORT jstring JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_RSADecoder(JNIEnv *env, jobject self, jstring hex)
{
    (void)self;
    size_t hl = 0, outl = 0;
    char *h = to_c(env, hex, &hl);
    unsigned char *bin = malloc(hl / 2 + 1), *out = NULL;
    if (h && hl % 2 == 0 && hex_decode(h, bin, hl / 2) == 0)
        out = rsa_crypt(EVP_PKEY_decrypt_init, EVP_PKEY_decrypt, bin, hl / 2, &outl);
    if (out == NULL) LOG(6, "RSADecoder failed");
    jstring r = out ? to_j(env, (char *)out, outl) : (*env)->NewStringUTF(env, "");
    free(h);
    free(bin);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_RSAEncoder(JNIEnv *env, jobject self, jstring plain)
{
    (void)self;
    size_t pl = 0, outl = 0;
    char *p = to_c(env, plain, &pl);
    unsigned char *out = p ? rsa_crypt(EVP_PKEY_encrypt_init, EVP_PKEY_encrypt,
                                       (unsigned char *)p, pl, &outl) : NULL;
    char *hex = malloc(2 * outl + 1);
    hex_encode(out ? out : (unsigned char *)"", out ? outl : 0, hex);
    jstring r = (*env)->NewStringUTF(env, hex);
    free(p);
    free(out);
    free(hex);
    return r;
}

JNIEXPORT void JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_Aoss2DeleteRSAKey(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    EVP_PKEY_free(rsa_key);
    rsa_key = NULL;
}

/*
 * Sends request to gatewayAddr on the aoss.stub.aoss2.port setting and puts the whole raw
 * response into rcvbuf[0]. 0, or ERR_* (1..7), or CANCELLED after Aoss2Cancel().
 */
JNIEXPORT jint JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_tslRequest(JNIEnv *env, jobject self, jobjectArray rcvbuf,
                                                    jstring gateway, jstring request)
{
    (void)self;
    if (aoss2_cancelled) return CANCELLED;
    size_t rl = 0, len = 0, cap = 8192;
    char *host = to_c(env, gateway, NULL), *port = get_prop(env, "aoss.stub.aoss2.port");
    char *req = to_c(env, request, &rl), *buf = malloc(cap);
    int fd = tcp_connect(host, port), r = fd < 0 ? -fd : 0;
    LOG(3, "tslRequest to %s:%s", host ? host : "(null)", port ? port : "(unset)");
    if (r == 0 && (req == NULL || send_all(fd, req, rl) != 0)) r = ERR_SEND;
    time_t end = time(NULL) + RECV_TIMEOUT;
    while (r == 0) {
        struct pollfd p = { fd, POLLIN, 0 };
        int ready = poll(&p, 1, 200);
        if (aoss2_cancelled) r = CANCELLED;
        else if (ready == 0 && time(NULL) >= end) r = ERR_TIMEOUT;
        else if (ready != 0) {
            if (len == cap) buf = realloc(buf, cap *= 2);
            ssize_t n = ready < 0 ? -1 : recv(fd, buf + len, cap - len, 0);
            if (n < 0) r = ERR_RECV;
            else if (n == 0) break;
            else len += n;
        }
    }
    if (r == 0 && len == 0) r = ERR_EMPTY;
    if (r == 0) (*env)->SetObjectArrayElement(env, rcvbuf, 0, to_j(env, buf, len));
    if (r != 0) LOG(6, "tslRequest error %d", r);
    if (fd >= 0) close(fd);
    free(host);
    free(port);
    free(req);
    free(buf);
    return r;
}

JNIEXPORT void JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_Aoss2Cancel(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    aoss2_cancelled = 1;
}

/* Called first in every new AOSS2 run: keeps the log level and clears an earlier run's cancel. */
JNIEXPORT void JNICALL
Java_jp_belviren_aoss_util_Aoss2AsyncTask_Aoss2JniLogoutStart(JNIEnv *env, jobject self, jint level)
{
    (void)env;
    (void)self;
    log_level = level;
    aoss2_cancelled = 0;
}
