/*
 * Stand-in for the vendor's libWasuDecrypt.so (play-URL cipher and CDN anti-leech token), which no registry serves.
 * The real cipher is unknown. This stand-in uses its own reversible form, the one stubs/server/catalogue.json stores
 * play URLs in: the lowercase hex of the URL's UTF-8 bytes, each byte XORed with 0x5A.
 * Implements the natives of com.nornezo.decode.DecryptUtil (static methods):
 *   String decrypt(Context, int cmd, String s): the URL when s is in that form, else NULL;
 *   String fetchCdnUrl(Context, String url, String token, long watchParam): the url with the token parameters
 *     "wsSecret=<FNV-1a 64 hash of token ':' time>&wsTime=<time>" appended ('?' or '&'), time = watchParam (ms) / 1000.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int hexval(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	return -1;
}

JNIEXPORT jstring JNICALL
Java_com_nornezo_decode_DecryptUtil_decrypt(JNIEnv *env, jclass cls, jobject context, jint cmd, jstring s)
{
	const char *in;
	char *out;
	size_t n, i;
	int hi, lo, ok = 1;
	jstring result = NULL;

	if (s == NULL)
		return NULL;
	in = (*env)->GetStringUTFChars(env, s, NULL);
	n = strlen(in);
	if (n == 0 || n % 2 != 0) {
		(*env)->ReleaseStringUTFChars(env, s, in);
		return NULL;
	}
	out = malloc(n / 2 + 1);
	for (i = 0; i < n / 2; i++) {
		hi = hexval(in[2 * i]);
		lo = hexval(in[2 * i + 1]);
		if (hi < 0 || lo < 0) {
			ok = 0;
			break;
		}
		out[i] = (char)(((hi << 4) | lo) ^ 0x5A);
		if (out[i] == 0) {
			ok = 0;
			break;
		}
	}
	out[n / 2] = '\0';
	if (ok)
		result = (*env)->NewStringUTF(env, out);
	free(out);
	(*env)->ReleaseStringUTFChars(env, s, in);
	return result;
}

JNIEXPORT jstring JNICALL
Java_com_nornezo_decode_DecryptUtil_fetchCdnUrl(JNIEnv *env, jclass cls, jobject context, jstring url,
		jstring token, jlong watchParam)
{
	const char *u, *t, *p;
	char timebuf[32], *out;
	unsigned long long h = 1469598103934665603ULL;
	long long seconds = (long long)(watchParam / 1000);
	jstring result;

	if (url == NULL || token == NULL)
		return NULL;
	u = (*env)->GetStringUTFChars(env, url, NULL);
	t = (*env)->GetStringUTFChars(env, token, NULL);
	snprintf(timebuf, sizeof(timebuf), "%lld", seconds);
	for (p = t; *p; p++)
		h = (h ^ (unsigned char)*p) * 1099511628211ULL;
	h = (h ^ ':') * 1099511628211ULL;
	for (p = timebuf; *p; p++)
		h = (h ^ (unsigned char)*p) * 1099511628211ULL;

	out = malloc(strlen(u) + 80);
	sprintf(out, "%s%cwsSecret=%016llx&wsTime=%s", u, strchr(u, '?') ? '&' : '?', h, timebuf);
	result = (*env)->NewStringUTF(env, out);
	free(out);
	(*env)->ReleaseStringUTFChars(env, token, t);
	(*env)->ReleaseStringUTFChars(env, url, u);
	return result;
}
