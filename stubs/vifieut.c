/* Stand-in for the ViFi C library vifieut. */
#define _GNU_SOURCE
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <poll.h>
#include <arpa/inet.h>
#include <openssl/evp.h>

#define F(type, name, ...) JNIEXPORT type JNICALL \
  Java_com_veldedor_util_ViFiUT_##name(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define GET(j) (*e)->GetStringUTFChars(e, j, 0)
#define REL(j, s) (*e)->ReleaseStringUTFChars(e, j, s)

static int fd = -1;
static struct sockaddr_in peer;
static char last[65536];
static const char *M[] = {"REGISTER", "INVITE", "ACK", "BYE", "CANCEL", "OPTIONS"};

static int addr(JNIEnv *e, jstring ip, int port, struct sockaddr_in *a) {
  const char *s = GET(ip);
  *a = (struct sockaddr_in){AF_INET, htons(port)};
  int ok = inet_pton(AF_INET, s, &a->sin_addr);
  REL(ip, s);
  return ok == 1;
}

static char *md5(char *hex, const char *fmt, ...) {
  char *s;
  unsigned char d[16];
  va_list v;
  va_start(v, fmt);
  int n = vasprintf(&s, fmt, v);
  va_end(v);
  EVP_Digest(s, n, d, 0, EVP_md5(), 0);
  free(s);
  for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", d[i]);
  return hex;
}

F(jint, createServer, jstring ip, jint port) {
  struct sockaddr_in a;
  if (!addr(e, ip, port, &a)) return -1;
  fd = socket(AF_INET, SOCK_DGRAM, 0);
  if (bind(fd, (struct sockaddr *)&a, sizeof a)) close(fd), fd = -1;
  return fd;
}

F(void, destroyServer) {
  close(fd);
  fd = -1;
}

F(jint, sendMsg, jstring ip, jint port, jint type, jint method, jint id, jstring body, jint seq) {
  struct sockaddr_in a;
  char l[64], m[65536];
  if ((unsigned)method > 5 || !addr(e, ip, port, &a)) return -1;
  sprintf(l, "%s sip:%s:%d SIP/2.0", M[method], inet_ntoa(a.sin_addr), port);
  const char *b = GET(body);
  snprintf(m, sizeof m, "%s\r\nCall-ID: %d\r\nCSeq: %d %s\r\n\r\n%s",
      type ? "SIP/2.0 200 OK" : l, id, seq, M[method], b);
  REL(body, b);
  return sendto(fd, m, strlen(m), 0, (struct sockaddr *)&a, sizeof a);
}

F(jstring, recvMsg, jint timeout) {
  struct pollfd p = {fd, POLLIN};
  socklen_t n = sizeof peer;
  ssize_t r;
  if (poll(&p, 1, timeout) < 1
      || (r = recvfrom(fd, last, sizeof last - 1, 0, (struct sockaddr *)&peer, &n)) < 0) return 0;
  last[r] = 0;
  return (*e)->NewStringUTF(e, last);
}

F(jint, sendRespMsg, jint id, jint code, jstring contact) {
  char m[1024], *c = strstr(last, "\r\nCSeq:");
  if (!c) return -1;
  const char *a = GET(contact);
  snprintf(m, sizeof m, "SIP/2.0 %d\r\nCall-ID: %d%.*s\r\nContact: <%s>\r\n\r\n",
      code, id, (int)strcspn(c + 2, "\r\n") + 2, c, a);
  REL(contact, a);
  return sendto(fd, m, strlen(m), 0, (struct sockaddr *)&peer, sizeof peer);
}

F(jstring, sipCalcResp, jstring user, jstring key, jstring realm, jstring method, jstring uri,
    jstring nonce, jstring cnonce, jstring qop, jstring nc, jstring body) {
  jstring j[] = {user, key, realm, method, uri, nonce, cnonce, qop, nc, body};
  const char *s[10];
  char ha1[33], ha2[33];
  for (int i = 0; i < 10; i++) s[i] = j[i] ? GET(j[i]) : "";
  md5(ha1, "%s:%s:%s", s[0], s[2], s[1]);
  md5(ha2, strcmp(s[7], "auth-int") ? "%s:%s" : "%s:%s:%s", s[3], s[4], md5(ha2, "%s", s[9]));
  if (*s[7]) md5(ha1, "%s:%s:%s:%s:%s:%s", ha1, s[5], s[8], s[6], s[7], ha2);
  else md5(ha1, "%s:%s:%s", ha1, s[5], ha2);
  for (int i = 0; i < 10; i++) if (j[i]) REL(j[i], s[i]);
  return (*e)->NewStringUTF(e, ha1);
}
