/*
 * Stand-in for the vendor's libandroidnet.so, which no registry serves.
 * Implements the natives of com.zalveno.utils.AndroidNetUtils (instance methods):
 *   String getMacFromJNI(): MAC of the first non-loopback interface, read from
 *     /sys/class/net/<if>/address (eth0 first if present, then sorted order;
 *     "lo" and all-zero addresses are skipped), e.g. "02:fc:00:00:00:01";
 *   String getIpFromJNI(): IPv4 address of the first non-loopback interface (getifaddrs).
 * Both return null when nothing is found.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>

/* reads /sys/class/net/<name>/address into buf; 1 if it is a usable MAC */
static int read_mac(const char *name, char *buf, size_t len)
{
	char path[300];
	FILE *f;
	size_t n;
	const char *p;

	if (strcmp(name, "lo") == 0 || name[0] == '.')
		return 0;
	snprintf(path, sizeof(path), "/sys/class/net/%s/address", name);
	f = fopen(path, "r");
	if (f == NULL)
		return 0;
	if (fgets(buf, (int)len, f) == NULL) {
		fclose(f);
		return 0;
	}
	fclose(f);
	n = strlen(buf);
	while (n > 0 && (buf[n - 1] == '\n' || buf[n - 1] == ' '))
		buf[--n] = '\0';
	if (n == 0)
		return 0;
	for (p = buf; *p; p++) {
		if (*p != '0' && *p != ':')
			return 1;
	}
	return 0;	/* 00:00:00:00:00:00 */
}

JNIEXPORT jstring JNICALL
Java_com_zalveno_utils_AndroidNetUtils_getMacFromJNI(JNIEnv *env, jobject thiz)
{
	char mac[64];
	struct dirent **list;
	int i, n, found = 0;

	if (read_mac("eth0", mac, sizeof(mac)))
		return (*env)->NewStringUTF(env, mac);

	n = scandir("/sys/class/net", &list, NULL, alphasort);
	if (n < 0)
		return NULL;
	for (i = 0; i < n; i++) {
		if (!found && read_mac(list[i]->d_name, mac, sizeof(mac)))
			found = 1;
		free(list[i]);
	}
	free(list);
	return found ? (*env)->NewStringUTF(env, mac) : NULL;
}

JNIEXPORT jstring JNICALL
Java_com_zalveno_utils_AndroidNetUtils_getIpFromJNI(JNIEnv *env, jobject thiz)
{
	struct ifaddrs *ifs, *ifa;
	char ip[INET_ADDRSTRLEN];
	jstring result = NULL;

	if (getifaddrs(&ifs) != 0)
		return NULL;
	for (ifa = ifs; ifa != NULL; ifa = ifa->ifa_next) {
		if (ifa->ifa_addr == NULL || ifa->ifa_addr->sa_family != AF_INET)
			continue;
		if (ifa->ifa_flags & IFF_LOOPBACK)
			continue;
		if (inet_ntop(AF_INET, &((struct sockaddr_in *)ifa->ifa_addr)->sin_addr, ip, sizeof(ip)) != NULL) {
			result = (*env)->NewStringUTF(env, ip);
			break;
		}
	}
	freeifaddrs(ifs);
	return result;
}
