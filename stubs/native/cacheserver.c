/*
 * Stand-in for ArcSoft's cache server library (libcacheserver.so), the local HTTP proxy that ads are played
 * through; the vendor library can't be had. Implements the natives of com.arcsoft.cacheserver.CacheServer:
 *   _setup(dir, size): creates the cache dir, keeps dir and size in a server slot; the handle is slot + 1 (0 = failed);
 *   _start(h): listens on 127.0.0.1 at a free port, a thread answers the requests; 0 ok, -1 failed;
 *   _stop(h) / _release(h): close the listener (release also frees the slot);
 *   _getServerUrl(h): "http://127.0.0.1:PORT" while started, else null;
 *   _addSource(h, id, source, formatId): records the source under the id (the caller passes the ad's play time in ms
 *     as formatId, which is kept as the source's media duration);
 *   _setConfig(h, cfg, param, value) / _getConfig(h, cfg, param, value[]): keep and answer values; config 83886304
 *     (CFG_MEDIA_DURATION) answers the recorded duration of the source named by param; -1 when nothing is known;
 *   _cleanCache(h): the stand-in caches no data, nothing to clean.
 * A request GET /<id> to the server is sent on to the recorded source with a 302 redirect (unknown id: 404).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <pthread.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define MAX_SERVERS 8
#define MAX_SOURCES 64
#define MAX_CONFIGS 16
#define CFG_MEDIA_DURATION 83886304

struct source { char id[256]; char url[1024]; int duration; };
struct config { int id; char param[256]; int value; };

struct server {
	int used;
	char dir[512];
	int size;
	int fd;
	int port;
	int running;
	pthread_t thread;
	pthread_mutex_t lock;
	struct source sources[MAX_SOURCES];
	int nsources;
	struct config configs[MAX_CONFIGS];
	int nconfigs;
};

static struct server servers[MAX_SERVERS];
static pthread_mutex_t slots = PTHREAD_MUTEX_INITIALIZER;

static struct server *get(jint h)
{
	if (h < 1 || h > MAX_SERVERS || !servers[h - 1].used)
		return NULL;
	return &servers[h - 1];
}

static void copy(JNIEnv *env, jstring s, char *buf, size_t len)
{
	const char *c;

	buf[0] = 0;
	if (s == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, len, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void mkdirs(char *path)
{
	char *p;

	for (p = path + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(path, 0755);
			*p = '/';
		}
	}
	mkdir(path, 0755);
}

static struct source *find_source(struct server *s, const char *id)
{
	int i;

	for (i = 0; i < s->nsources; i++)
		if (strcmp(s->sources[i].id, id) == 0)
			return &s->sources[i];
	return NULL;
}

static void answer(struct server *s, int c)
{
	char req[2048], id[256], out[1400];
	ssize_t n = 0, r;
	struct source *src;

	while (n < (ssize_t) sizeof(req) - 1 && (r = read(c, req + n, sizeof(req) - 1 - n)) > 0) {
		n += r;
		req[n] = 0;
		if (strstr(req, "\r\n\r\n"))
			break;
	}
	req[n] = 0;
	id[0] = 0;
	sscanf(req, "%*s /%255[^ ?\r\n]", id);
	pthread_mutex_lock(&s->lock);
	src = find_source(s, id);
	if (src != NULL)
		snprintf(out, sizeof(out), "HTTP/1.1 302 Found\r\nLocation: %s\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", src->url);
	else
		snprintf(out, sizeof(out), "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
	pthread_mutex_unlock(&s->lock);
	if (write(c, out, strlen(out)) < 0)
		perror("cacheserver write");
}

static void *serve(void *arg)
{
	struct server *s = arg;
	int c;

	while (s->running) {
		c = accept(s->fd, NULL, NULL);
		if (c < 0) {
			if (errno == EINTR)
				continue;
			break;
		}
		answer(s, c);
		close(c);
	}
	return NULL;
}

static void stop(struct server *s)
{
	if (!s->running)
		return;
	s->running = 0;
	shutdown(s->fd, SHUT_RDWR);
	close(s->fd);
	pthread_join(s->thread, NULL);
	s->fd = -1;
	s->port = 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_cacheserver_CacheServer__1setup(JNIEnv *env, jobject obj, jstring dir, jint size)
{
	int i;

	pthread_mutex_lock(&slots);
	for (i = 0; i < MAX_SERVERS && servers[i].used; i++)
		;
	if (i == MAX_SERVERS) {
		pthread_mutex_unlock(&slots);
		return 0;
	}
	memset(&servers[i], 0, sizeof(servers[i]));
	servers[i].used = 1;
	servers[i].fd = -1;
	pthread_mutex_init(&servers[i].lock, NULL);
	pthread_mutex_unlock(&slots);
	copy(env, dir, servers[i].dir, sizeof(servers[i].dir));
	servers[i].size = size;
	if (servers[i].dir[0])
		mkdirs(servers[i].dir);
	return i + 1;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_cacheserver_CacheServer__1start(JNIEnv *env, jobject obj, jint h)
{
	struct server *s = get(h);
	struct sockaddr_in a;
	socklen_t len = sizeof(a);

	if (s == NULL)
		return -1;
	if (s->running)
		return 0;
	s->fd = socket(AF_INET, SOCK_STREAM, 0);
	if (s->fd < 0)
		return -1;
	memset(&a, 0, sizeof(a));
	a.sin_family = AF_INET;
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	a.sin_port = 0;
	if (bind(s->fd, (struct sockaddr *) &a, sizeof(a)) < 0 || listen(s->fd, 16) < 0
			|| getsockname(s->fd, (struct sockaddr *) &a, &len) < 0) {
		close(s->fd);
		s->fd = -1;
		return -1;
	}
	s->port = ntohs(a.sin_port);
	s->running = 1;
	if (pthread_create(&s->thread, NULL, serve, s) != 0) {
		s->running = 0;
		close(s->fd);
		s->fd = -1;
		return -1;
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_cacheserver_CacheServer__1stop(JNIEnv *env, jobject obj, jint h)
{
	struct server *s = get(h);

	if (s != NULL)
		stop(s);
}

JNIEXPORT void JNICALL Java_com_arcsoft_cacheserver_CacheServer__1cleanCache(JNIEnv *env, jobject obj, jint h)
{
	/* the stand-in keeps no cached data */
}

JNIEXPORT void JNICALL Java_com_arcsoft_cacheserver_CacheServer__1release(JNIEnv *env, jobject obj, jint h)
{
	struct server *s = get(h);

	if (s == NULL)
		return;
	stop(s);
	pthread_mutex_lock(&slots);
	s->used = 0;
	pthread_mutex_unlock(&slots);
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_cacheserver_CacheServer__1getServerUrl(JNIEnv *env, jobject obj, jint h)
{
	struct server *s = get(h);
	char url[64];

	if (s == NULL || !s->running)
		return NULL;
	snprintf(url, sizeof(url), "http://127.0.0.1:%d", s->port);
	return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jint JNICALL Java_com_arcsoft_cacheserver_CacheServer__1addSource(JNIEnv *env, jobject obj, jint h,
		jstring url, jstring localFile, jint formatId)
{
	struct server *s = get(h);
	struct source *src;
	char id[256];

	if (s == NULL)
		return -1;
	copy(env, url, id, sizeof(id));
	pthread_mutex_lock(&s->lock);
	src = find_source(s, id);
	if (src == NULL) {
		if (s->nsources == MAX_SOURCES) {
			pthread_mutex_unlock(&s->lock);
			return -1;
		}
		src = &s->sources[s->nsources++];
		snprintf(src->id, sizeof(src->id), "%s", id);
	}
	copy(env, localFile, src->url, sizeof(src->url));
	src->duration = formatId;
	pthread_mutex_unlock(&s->lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_cacheserver_CacheServer__1setConfig(JNIEnv *env, jobject obj, jint h,
		jint cfg, jstring param, jint value)
{
	struct server *s = get(h);
	char p[256];
	int i;

	if (s == NULL)
		return;
	copy(env, param, p, sizeof(p));
	pthread_mutex_lock(&s->lock);
	for (i = 0; i < s->nconfigs; i++)
		if (s->configs[i].id == cfg && strcmp(s->configs[i].param, p) == 0)
			break;
	if (i < MAX_CONFIGS) {
		if (i == s->nconfigs)
			s->nconfigs++;
		s->configs[i].id = cfg;
		snprintf(s->configs[i].param, sizeof(s->configs[i].param), "%s", p);
		s->configs[i].value = value;
	}
	pthread_mutex_unlock(&s->lock);
}

JNIEXPORT jint JNICALL Java_com_arcsoft_cacheserver_CacheServer__1getConfig(JNIEnv *env, jobject obj, jint h,
		jint cfg, jstring param, jintArray value)
{
	struct server *s = get(h);
	struct source *src;
	char p[256];
	jint v = 0;
	int i, ret = -1;

	if (s == NULL || value == NULL)
		return -1;
	copy(env, param, p, sizeof(p));
	pthread_mutex_lock(&s->lock);
	if (cfg == CFG_MEDIA_DURATION && (src = find_source(s, p)) != NULL) {
		v = src->duration;
		ret = 0;
	} else {
		for (i = 0; i < s->nconfigs; i++) {
			if (s->configs[i].id == cfg && strcmp(s->configs[i].param, p) == 0) {
				v = s->configs[i].value;
				ret = 0;
				break;
			}
		}
	}
	pthread_mutex_unlock(&s->lock);
	if (ret == 0)
		(*env)->SetIntArrayRegion(env, value, 0, 1, &v);
	return ret;
}
