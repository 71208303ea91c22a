/*
 * Stand-in for libmediaplayer_mtk.so, the JNI side of the MediaTek TV media framework player
 * (com.mediatek.mmp.MtkMediaPlayer, and the static natives of com.mediatek.mmp.util.MMPNative),
 * which only the TV firmware has. There is no decoder here: a source is "played" by a clock.
 *
 * Each player keeps its state: source (path, size), prepared, playing, position, duration, volume,
 * looping, play mode (speed, 100000 = 1x; slow motion 200 = 1/2x ... 3200 = 1/32x, negative =
 * backwards), selected audio track, subtitle tracks, selected subtitle track, subtitle on/off, AB
 * repeat, and answers every call from it.
 *  - A local source (a path, file:// or a file descriptor) must exist. It is taken as a constant
 *    128 kbit/s stream: duration = size / 16 ms. Other sources (http, rtsp, ...) have no duration.
 *  - prepare/prepareAsync: a missing local file throws IOException / posts MEDIA_ERROR with
 *    MEDIA_ERROR_OPEN_FILE_FAILED (-5004); else prepareAsync posts MEDIA_PREPARED.
 *  - start/pause/seekTo/setPlayMode move the clock; seekTo posts MEDIA_SEEK_COMPLETE; the end of a
 *    source with a duration posts MEDIA_PLAYBACK_COMPLETE (or starts again if looping).
 *  - A source has one audio track; subtitle tracks are the external subtitle sources added with
 *    setSubtitleDataSource(Ex)/addTimedTextSource (an existing file each).
 *  - No DivX DRM, metadata parcel, thumbnails, pictures or video codec info: those answer "none".
 * Events reach Java through the static postEventFromNative(ref, what, arg1, arg2, obj).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

#define MAX_PLAYERS 64
#define MAX_SUBTITLES 16

#define MEDIA_PREPARED 1
#define MEDIA_PLAYBACK_COMPLETE 2
#define MEDIA_SEEK_COMPLETE 4
#define MEDIA_ERROR 100
#define MEDIA_ERROR_OPEN_FILE_FAILED (-5004)
#define SPEED_1X 100000

typedef struct {
	int used;
	jobject ref;			/* global ref to the WeakReference given to native_setup */
	char path[1024];
	int local;			/* 1 local file, 0 stream */
	long long size;
	int has_source, prepared, playing, looping;
	long long duration;		/* ms, 0 = unknown */
	double base_pos;		/* ms at base_time */
	long long base_time;		/* ms, monotonic */
	int speed;
	int generation;			/* bumped whenever the clock changes; ends stale watchers */
	float volume_l, volume_r;
	int audio_track, audio_session;
	int subtitle_count, subtitle_track, subtitle_on;
	char subtitles[MAX_SUBTITLES][256];
	int ab_repeat;
} Player;

static Player players[MAX_PLAYERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *jvm;
static jclass player_class;
static jfieldID context_field;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static double speed_factor(int speed)
{
	if (speed == 0)
		return 0;
	if (speed >= SPEED_1X || speed <= -SPEED_1X)
		return (double)speed / SPEED_1X;
	return 100.0 / speed;	/* slow motion: 200 = 1/2x */
}

static double position_l(Player *p)
{
	double pos = p->base_pos;
	if (p->playing)
		pos += (now_ms() - p->base_time) * speed_factor(p->speed);
	if (pos < 0)
		pos = 0;
	if (p->duration > 0 && pos > p->duration)
		pos = p->duration;
	return pos;
}

/* fixes the clock at the current position (before a change of state or speed) */
static void rebase_l(Player *p)
{
	p->base_pos = position_l(p);
	p->base_time = now_ms();
	p->generation++;
}

static Player *get(JNIEnv *env, jobject thiz)
{
	int i = (*env)->GetIntField(env, thiz, context_field);
	return (i > 0 && i <= MAX_PLAYERS && players[i - 1].used) ? &players[i - 1] : NULL;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/* the player, or NULL with IllegalStateException thrown */
static Player *need(JNIEnv *env, jobject thiz)
{
	Player *p = get(env, thiz);
	if (p == NULL)
		throw_new(env, "java/lang/IllegalStateException", "player released");
	return p;
}

static void post(JNIEnv *env, jobject ref, int what, int arg1, int arg2)
{
	jmethodID m = (*env)->GetStaticMethodID(env, player_class, "postEventFromNative",
			"(Ljava/lang/Object;IIILjava/lang/Object;)V");
	if (m != NULL && ref != NULL)
		(*env)->CallStaticVoidMethod(env, player_class, m, ref, what, arg1, arg2, NULL);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
}

/* one per start: waits for the end of the source while its generation holds */
static void *watch(void *arg)
{
	Player *p = (Player *)arg;
	JNIEnv *env;
	int gen, done = 0;
	jobject ref = NULL;

	pthread_mutex_lock(&lock);
	gen = p->generation;
	pthread_mutex_unlock(&lock);
	while (!done) {
		usleep(10000);
		pthread_mutex_lock(&lock);
		if (!p->used || p->generation != gen || !p->playing) {
			pthread_mutex_unlock(&lock);
			return NULL;
		}
		if (p->duration > 0 && position_l(p) >= p->duration) {
			if (p->looping) {
				p->base_pos = 0;
				p->base_time = now_ms();
			} else {
				p->base_pos = p->duration;
				p->playing = 0;
				p->generation++;
				ref = p->ref;
				done = 1;
			}
		}
		pthread_mutex_unlock(&lock);
	}
	if ((*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL) == JNI_OK) {
		post(env, ref, MEDIA_PLAYBACK_COMPLETE, 0, 0);
		(*jvm)->DetachCurrentThread(jvm);
	}
	return NULL;
}

static void start_watch(Player *p)
{
	pthread_t t;
	if (pthread_create(&t, NULL, watch, p) == 0)
		pthread_detach(t);
}

static void clear_source(Player *p)
{
	p->path[0] = '\0';
	p->has_source = p->prepared = p->playing = p->local = 0;
	p->size = p->duration = 0;
	p->base_pos = 0;
	p->speed = SPEED_1X;
	p->audio_track = 0;
	p->subtitle_count = 0;
	p->subtitle_track = -1;
	p->subtitle_on = 0;
	p->ab_repeat = 0;
	p->generation++;
}

static void set_source(JNIEnv *env, jobject thiz, const char *path, int local, long long size)
{
	Player *p = need(env, thiz);
	if (p == NULL)
		return;
	pthread_mutex_lock(&lock);
	clear_source(p);
	snprintf(p->path, sizeof(p->path), "%s", path);
	p->local = local;
	p->size = size;
	p->has_source = 1;
	pthread_mutex_unlock(&lock);
}

static void set_path(JNIEnv *env, jobject thiz, jstring jpath)
{
	const char *path, *file;
	if (jpath == NULL) {
		throw_new(env, "java/lang/IllegalArgumentException", "path is null");
		return;
	}
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	file = strncmp(path, "file://", 7) == 0 ? path + 7 : path;
	if (file[0] == '/') {
		set_source(env, thiz, file, 1, -1);
	} else {
		set_source(env, thiz, path, 0, -1);
	}
	(*env)->ReleaseStringUTFChars(env, jpath, path);
}

/* 0 when ready; -1 when a local source is missing */
static int do_prepare(JNIEnv *env, jobject thiz, Player **out)
{
	struct stat st;
	Player *p = need(env, thiz);
	*out = p;
	if (p == NULL)
		return 1;
	pthread_mutex_lock(&lock);
	if (!p->has_source) {
		pthread_mutex_unlock(&lock);
		throw_new(env, "java/lang/IllegalStateException", "no data source");
		return 1;
	}
	if (p->local && p->size < 0) {
		if (stat(p->path, &st) != 0 || !S_ISREG(st.st_mode)) {
			pthread_mutex_unlock(&lock);
			return -1;
		}
		p->size = st.st_size;
	}
	p->duration = p->local ? p->size / 16 : 0;
	p->prepared = 1;
	p->base_pos = 0;
	p->base_time = now_ms();
	pthread_mutex_unlock(&lock);
	return 0;
}

#define J(name) Java_com_mediatek_mmp_MtkMediaPlayer_native_1##name
#define SELF JNIEnv *env, jobject thiz

JNIEXPORT void JNICALL J(init)(JNIEnv *env, jclass clazz)
{
	(*env)->GetJavaVM(env, &jvm);
	player_class = (*env)->NewGlobalRef(env, clazz);
	context_field = (*env)->GetFieldID(env, clazz, "mNativeContext", "I");
}

JNIEXPORT void JNICALL J(setup)(SELF, jobject weak_this)
{
	int i;
	if (jvm == NULL)
		J(init)(env, (*env)->GetObjectClass(env, thiz));
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_PLAYERS && players[i].used; i++)
		;
	if (i == MAX_PLAYERS) {
		pthread_mutex_unlock(&lock);
		throw_new(env, "java/lang/RuntimeException", "out of players");
		return;
	}
	memset(&players[i], 0, sizeof(Player));
	players[i].used = 1;
	players[i].ref = (*env)->NewGlobalRef(env, weak_this);
	players[i].volume_l = players[i].volume_r = 1.0f;
	clear_source(&players[i]);
	pthread_mutex_unlock(&lock);
	(*env)->SetIntField(env, thiz, context_field, i + 1);
}

JNIEXPORT void JNICALL J(release)(SELF)
{
	Player *p = get(env, thiz);
	jobject ref;
	if (p == NULL)
		return;
	pthread_mutex_lock(&lock);
	ref = p->ref;
	p->used = 0;
	p->generation++;
	pthread_mutex_unlock(&lock);
	(*env)->SetIntField(env, thiz, context_field, 0);
	/* a watcher may still hold it for one last event: the WeakReference itself stays valid */
	(void)ref;
}

JNIEXPORT void JNICALL J(finalize)(SELF)
{
	J(release)(env, thiz);
}

JNIEXPORT void JNICALL J(reset)(SELF)
{
	Player *p = get(env, thiz);
	if (p == NULL)
		return;
	pthread_mutex_lock(&lock);
	clear_source(p);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(setDataSource__Ljava_lang_String_2)(SELF, jstring path)
{
	set_path(env, thiz, path);
}

JNIEXPORT void JNICALL J(setDataSource__Ljava_lang_String_2_3Ljava_lang_String_2_3Ljava_lang_String_2)(
		SELF, jstring path, jobjectArray keys, jobjectArray values)
{
	set_path(env, thiz, path);
}

static long long fd_size(JNIEnv *env, jobject fd, long long offset, long long length, char *name, size_t n)
{
	struct stat st;
	jclass c = (*env)->GetObjectClass(env, fd);
	int d = (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, c, "fd", "I"));
	if (fstat(d, &st) != 0)
		return -1;
	snprintf(name, n, "fd:%d", d);
	if (st.st_size - offset < length)
		length = st.st_size - offset;
	return length < 0 ? 0 : length;
}

JNIEXPORT void JNICALL J(setDataSource__Ljava_io_FileDescriptor_2JJ)(SELF, jobject fd, jlong offset, jlong length)
{
	char name[32];
	long long size = fd == NULL ? -1 : fd_size(env, fd, offset, length, name, sizeof(name));
	if (size < 0) {
		throw_new(env, "java/io/IOException", "bad file descriptor");
		return;
	}
	set_source(env, thiz, name, 1, size);
}

JNIEXPORT void JNICALL J(setDataSourceByInputStream)(SELF)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	long long size = (*env)->GetLongField(env, thiz, (*env)->GetFieldID(env, c, "mStreamSize", "J"));
	set_source(env, thiz, "stream", 1, size);
}

JNIEXPORT void JNICALL J(prepare)(SELF)
{
	Player *p;
	if (do_prepare(env, thiz, &p) < 0)
		throw_new(env, "java/io/IOException", "cannot open the data source");
}

JNIEXPORT void JNICALL J(prepareAsync)(SELF)
{
	Player *p;
	int r = do_prepare(env, thiz, &p);
	if (r == 0)
		post(env, p->ref, MEDIA_PREPARED, 0, 0);
	else if (r < 0)
		post(env, p->ref, MEDIA_ERROR, MEDIA_ERROR_OPEN_FILE_FAILED, 0);
}

JNIEXPORT void JNICALL J(start)(SELF)
{
	Player *p = need(env, thiz);
	if (p == NULL)
		return;
	pthread_mutex_lock(&lock);
	if (!p->prepared) {
		pthread_mutex_unlock(&lock);
		throw_new(env, "java/lang/IllegalStateException", "start before prepare");
		return;
	}
	rebase_l(p);
	if (p->duration > 0 && p->base_pos >= p->duration)
		p->base_pos = 0;	/* played to the end: start again */
	p->playing = 1;
	if (p->speed == 0)
		p->speed = SPEED_1X;
	start_watch(p);
	pthread_mutex_unlock(&lock);
}

static void halt(JNIEnv *env, jobject thiz, int stop)
{
	Player *p = need(env, thiz);
	if (p == NULL)
		return;
	pthread_mutex_lock(&lock);
	rebase_l(p);
	p->playing = 0;
	if (stop) {
		p->prepared = 0;
		p->base_pos = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL J(pause)(SELF) { halt(env, thiz, 0); }
JNIEXPORT void JNICALL J(stop)(SELF) { halt(env, thiz, 1); }

JNIEXPORT jboolean JNICALL J(isPlaying)(SELF)
{
	Player *p = get(env, thiz);
	return p != NULL && p->playing;
}

static void seek(JNIEnv *env, jobject thiz, long long msec)
{
	Player *p = need(env, thiz);
	if (p == NULL)
		return;
	pthread_mutex_lock(&lock);
	if (!p->prepared) {
		pthread_mutex_unlock(&lock);
		throw_new(env, "java/lang/IllegalStateException", "seek before prepare");
		return;
	}
	rebase_l(p);
	p->base_pos = msec < 0 ? 0 : (p->duration > 0 && msec > p->duration ? p->duration : msec);
	if (p->playing)
		start_watch(p);
	pthread_mutex_unlock(&lock);
	post(env, p->ref, MEDIA_SEEK_COMPLETE, 0, 0);
}

JNIEXPORT void JNICALL J(seekTo)(SELF, jint msec) { seek(env, thiz, msec); }
JNIEXPORT void JNICALL J(seekToPosition)(SELF, jlong msec) { seek(env, thiz, msec); }

/* one frame at 25 fps per step, while paused */
JNIEXPORT void JNICALL J(step)(SELF, jint n)
{
	Player *p = get(env, thiz);
	if (p == NULL || !p->prepared || p->playing) {
		throw_new(env, "java/lang/IllegalStateException", "step needs a paused player");
		return;
	}
	pthread_mutex_lock(&lock);
	p->base_pos += 40.0 * n;
	if (p->base_pos < 0)
		p->base_pos = 0;
	if (p->duration > 0 && p->base_pos > p->duration)
		p->base_pos = p->duration;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL J(getCurrentPosition)(SELF)
{
	Player *p = get(env, thiz);
	jint pos;
	if (p == NULL)
		return 0;
	pthread_mutex_lock(&lock);
	pos = (jint)position_l(p);
	pthread_mutex_unlock(&lock);
	return pos;
}

JNIEXPORT jint JNICALL J(getDuration)(SELF)
{
	Player *p = get(env, thiz);
	return p != NULL && p->prepared ? (jint)p->duration : 0;
}

JNIEXPORT jint JNICALL J(getCurrentBytePosition)(SELF)
{
	Player *p = get(env, thiz);
	if (p == NULL || p->duration <= 0)
		return 0;
	return (jint)(J(getCurrentPosition)(env, thiz) * p->size / p->duration);
}

JNIEXPORT jint JNICALL J(getBufferPercent)(SELF)
{
	Player *p = get(env, thiz);
	return p != NULL && p->prepared && p->local ? 100 : 0;
}

/* trick play and seeking need a source with a known length */
JNIEXPORT jboolean JNICALL J(canDoTrick)(SELF, jint speed)
{
	Player *p = get(env, thiz);
	return p != NULL && p->prepared && p->duration > 0;
}

JNIEXPORT jboolean JNICALL J(canDoSeek)(SELF, jint speed)
{
	return J(canDoTrick)(env, thiz, speed);
}

JNIEXPORT jint JNICALL J(setPlayMode)(SELF, jint speed)
{
	Player *p = get(env, thiz);
	if (p == NULL || !p->prepared || (speed != SPEED_1X && p->duration <= 0))
		return -1;
	pthread_mutex_lock(&lock);
	rebase_l(p);
	p->speed = speed;
	if (p->playing)
		start_watch(p);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL J(getPlayMode)(SELF)
{
	Player *p = get(env, thiz);
	return p == NULL ? 0 : p->speed;
}

JNIEXPORT void JNICALL J(setLooping)(SELF, jboolean looping)
{
	Player *p = get(env, thiz);
	if (p != NULL)
		p->looping = looping;
}

JNIEXPORT jboolean JNICALL J(isLooping)(SELF)
{
	Player *p = get(env, thiz);
	return p != NULL && p->looping;
}

JNIEXPORT void JNICALL J(setVolume)(SELF, jfloat l, jfloat r)
{
	Player *p = get(env, thiz);
	if (p != NULL) {
		p->volume_l = l;
		p->volume_r = r;
	}
}

JNIEXPORT void JNICALL J(setAudioSessionId)(SELF, jint id)
{
	Player *p = need(env, thiz);
	if (p != NULL)
		p->audio_session = id;
}

JNIEXPORT jint JNICALL J(getAudioSessionId)(SELF)
{
	Player *p = get(env, thiz);
	return p == NULL ? 0 : p->audio_session;
}

/* ---- tracks ---- */

static const char *base_name(const char *path)
{
	const char *s = strrchr(path, '/');
	return s == NULL ? path : s + 1;
}

static jstring str(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL J(getAllAudioTrackInfo)(SELF, jboolean update_only)
{
	Player *p = get(env, thiz);
	jmethodID m;
	if (p == NULL || !p->prepared)
		return 0;
	m = (*env)->GetMethodID(env, player_class, "setAllAudioTrackInfo",
		"(IIIIIIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
		"ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, thiz, m, 1, 0, 2, 48000, 128000, (jint)p->duration, 0, 0,
		str(env, base_name(p->path)), str(env, "und"), str(env, "audio/unknown"),
		str(env, base_name(p->path)), 1, str(env, ""), str(env, "0"), str(env, "und"),
		str(env, p->audio_track == 0 ? "1" : "0"));
	return 1;
}

JNIEXPORT jboolean JNICALL J(getAudioTrackInfo)(SELF, jboolean update_only)
{
	Player *p = get(env, thiz);
	jmethodID m;
	if (p == NULL || !p->prepared)
		return JNI_FALSE;
	m = (*env)->GetMethodID(env, player_class, "setAudioTrackInfo",
		"(IIIIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
		"ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, thiz, m, 2, 48000, 128000, (jint)p->duration, 0, p->audio_track,
		str(env, base_name(p->path)), str(env, "und"), str(env, "audio/unknown"),
		str(env, base_name(p->path)), 1, str(env, "0"), str(env, "und"), str(env, "1"));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL J(setAudioTrack)(SELF, jint index)
{
	Player *p = get(env, thiz);
	if (p == NULL || !p->prepared || index != 0)
		return JNI_FALSE;	/* one audio track */
	p->audio_track = index;
	return JNI_TRUE;
}

static int add_subtitle(JNIEnv *env, jobject thiz, jstring juri)
{
	Player *p = get(env, thiz);
	struct stat st;
	const char *uri, *file;
	int ok = 0;
	if (p == NULL || juri == NULL)
		return -1;
	uri = (*env)->GetStringUTFChars(env, juri, NULL);
	file = strncmp(uri, "file://", 7) == 0 ? uri + 7 : uri;
	pthread_mutex_lock(&lock);
	if (p->subtitle_count < MAX_SUBTITLES && stat(file, &st) == 0 && S_ISREG(st.st_mode)) {
		snprintf(p->subtitles[p->subtitle_count++], 256, "%s", file);
		ok = 1;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, juri, uri);
	return ok ? 0 : -1;
}

JNIEXPORT void JNICALL J(setSubtitleDataSource)(SELF, jstring uri) { add_subtitle(env, thiz, uri); }
JNIEXPORT void JNICALL J(setSubtitleDataSourceEx)(SELF, jstring uri, jstring enc) { add_subtitle(env, thiz, uri); }
JNIEXPORT jint JNICALL J(addTimedTextSource)(SELF, jstring path) { return add_subtitle(env, thiz, path); }

JNIEXPORT jint JNICALL J(getAllSubtitleTrackInfo)(SELF)
{
	Player *p = get(env, thiz);
	jmethodID m;
	int i;
	if (p == NULL)
		return 0;
	m = (*env)->GetMethodID(env, player_class, "setAllSubtitleTrackInfo", "(IIIILjava/lang/String;I)V");
	for (i = 0; i < p->subtitle_count; i++)
		(*env)->CallVoidMethod(env, thiz, m, p->subtitle_count, i, i, 1,
			str(env, base_name(p->subtitles[i])), i == p->subtitle_track ? 1 : 0);
	return p->subtitle_count;
}

JNIEXPORT jboolean JNICALL J(getSubtitleTrackInfo)(SELF, jint index)
{
	Player *p = get(env, thiz);
	jmethodID m;
	if (p == NULL || index < 0 || index >= p->subtitle_count)
		return JNI_FALSE;
	m = (*env)->GetMethodID(env, player_class, "setSubtitleTrackInfo", "(IILjava/lang/String;I)V");
	(*env)->CallVoidMethod(env, thiz, m, index, 1, str(env, base_name(p->subtitles[index])),
		index == p->subtitle_track ? 1 : 0);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL J(setSubtitleTrack)(SELF, jint index)
{
	Player *p = get(env, thiz);
	if (p == NULL || index < 0 || index >= p->subtitle_count) {
		throw_new(env, "java/lang/IllegalArgumentException", "no such subtitle track");
		return;
	}
	p->subtitle_track = index;
	p->subtitle_on = 1;
}

JNIEXPORT void JNICALL J(onSubtitleTrack)(SELF)
{
	Player *p = get(env, thiz);
	if (p != NULL && p->subtitle_count > 0) {
		if (p->subtitle_track < 0)
			p->subtitle_track = 0;
		p->subtitle_on = 1;
	}
}

JNIEXPORT void JNICALL J(offSubtitleTrack)(SELF)
{
	Player *p = get(env, thiz);
	if (p != NULL)
		p->subtitle_on = 0;
}

/* the timed text track index (KEY_PARAMETER_TIMED_TEXT_TRACK_INDEX 1000, -1 = off) */
JNIEXPORT jboolean JNICALL J(setParameter)(SELF, jint key, jobject request)
{
	Player *p = get(env, thiz);
	jclass c;
	jint v;
	if (p == NULL || key != 1000)
		return JNI_FALSE;
	c = (*env)->GetObjectClass(env, request);
	(*env)->CallVoidMethod(env, request, (*env)->GetMethodID(env, c, "setDataPosition", "(I)V"), 0);
	v = (*env)->CallIntMethod(env, request, (*env)->GetMethodID(env, c, "readInt", "()I"));
	if (v >= p->subtitle_count)
		return JNI_FALSE;
	p->subtitle_on = v >= 0;
	if (v >= 0)
		p->subtitle_track = v;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL J(getParameter)(SELF, jint key, jobject reply)
{
}

JNIEXPORT jboolean JNICALL J(getMetaDataInfo)(SELF)
{
	Player *p = get(env, thiz);
	jmethodID m;
	if (p == NULL || !p->prepared)
		return JNI_FALSE;
	m = (*env)->GetMethodID(env, player_class, "setMetaDataInfo",
		"(IIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
		"ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, thiz, m, 0, (jint)p->duration, 128000, 48000,
		str(env, base_name(p->path)), NULL, NULL, NULL, 0, NULL, NULL, NULL);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL J(ifMP3Media)(SELF)
{
	Player *p = get(env, thiz);
	size_t n;
	if (p == NULL || !p->has_source)
		return JNI_FALSE;
	n = strlen(p->path);
	return n > 4 && strcasecmp(p->path + n - 4, ".mp3") == 0;
}

JNIEXPORT jint JNICALL J(setABRepeat)(SELF, jint mode)
{
	Player *p = get(env, thiz);
	if (p == NULL || !p->prepared || mode < 0 || mode > 3)
		return 0;
	p->ab_repeat = mode;
	return 1;
}

/* ---- what this stand-in has none of ---- */
JNIEXPORT jint JNICALL J(getAllVideoTrackInfo)(SELF) { return 0; }
JNIEXPORT jboolean JNICALL J(getVideoCodecInfo)(SELF) { return JNI_FALSE; }
JNIEXPORT jint JNICALL J(getVideoWidth)(SELF) { return 0; }
JNIEXPORT jint JNICALL J(getVideoHeight)(SELF) { return 0; }
JNIEXPORT jboolean JNICALL J(isMVCVideo)(SELF) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL J(getDivxDRMInfo)(SELF, jint item) { return JNI_FALSE; }
JNIEXPORT jbyteArray JNICALL J(getEmbeddedPicture)(SELF, jint type) { return NULL; }
JNIEXPORT jbyteArray JNICALL J(getThumbnailInfo)(SELF, jobject info) { return NULL; }
JNIEXPORT jobject JNICALL J(getFrameAt)(SELF, jint msec) { return NULL; }
JNIEXPORT jboolean JNICALL J(getMetadata)(SELF, jboolean u, jboolean f, jobject reply) { return JNI_FALSE; }
JNIEXPORT jint JNICALL J(setMetadataFilter)(SELF, jobject request) { return 0; }
/* DivX invokes get an empty reply: no titles, chapters or play lists */
JNIEXPORT jint JNICALL J(invoke)(SELF, jobject request, jobject reply) { return 0; }
JNIEXPORT jint JNICALL J(pullBatteryData)(JNIEnv *env, jclass clazz, jobject info) { return 0; }
JNIEXPORT jint JNICALL J(MTVDECSendCliCommand)(SELF, jstring cmd, jint val) { return 0; }
JNIEXPORT jboolean JNICALL J(setTS)(SELF, jshort flag) { return JNI_TRUE; }

/* ---- output settings the TV applies; nothing to apply here ---- */
JNIEXPORT void JNICALL J(setVideoSurface)(SELF, jobject surface) { }
JNIEXPORT void JNICALL J(setVideoRect)(SELF, jint l, jint t, jint r, jint b) { }
JNIEXPORT void JNICALL J(setPcmFlag)(SELF) { }
JNIEXPORT void JNICALL J(setPcmMediaInfo)(SELF, jobject info) { }
JNIEXPORT void JNICALL J(setAudioStreamType)(SELF, jint type) { }
JNIEXPORT void JNICALL J(attachAuxEffect)(SELF, jint id) { }
JNIEXPORT void JNICALL J(setAuxEffectSendLevel)(SELF, jfloat level) { }
JNIEXPORT void JNICALL J(setSubtitleAttr)(SELF, jobject attr) { }
JNIEXPORT void JNICALL J(set3DVideoMode)(SELF, jint mode) { }
JNIEXPORT void JNICALL J(setPlayerRole)(SELF, jint role) { }
JNIEXPORT void JNICALL J(setSvctxPath)(SELF, jstring path) { }

/* ---- com.mediatek.mmp.util.MMPNative (static, no player) ---- */
#define M(name) Java_com_mediatek_mmp_util_MMPNative_##name

JNIEXPORT jint JNICALL M(addTimedTextSource)(JNIEnv *env, jclass c, jstring jpath)
{
	struct stat st;
	const char *path;
	int r;
	if (jpath == NULL)
		return -1;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	r = stat(path, &st) == 0 && S_ISREG(st.st_mode) ? 0 : -1;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return r;
}

JNIEXPORT void JNICALL M(setAllAudioTrackInfo)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e,
		jint f, jint g, jint h, jint i, jstring s1, jstring s2, jstring s3, jstring s4, jint k,
		jstring s5, jstring s6, jstring s7, jstring s8)
{
}

JNIEXPORT void JNICALL M(_1setPcmMediaInfo)(JNIEnv *env, jclass c, jobject info)
{
}

JNIEXPORT void JNICALL M(native_1setDataSource)(JNIEnv *env, jclass c, jobject fd, jlong offset, jlong length)
{
	char name[32];
	if (fd == NULL || fd_size(env, fd, offset, length, name, sizeof(name)) < 0)
		throw_new(env, "java/io/IOException", "bad file descriptor");
}

JNIEXPORT jint JNICALL M(native_1setABRepeat)(JNIEnv *env, jclass c, jint mode)
{
	return mode >= 0 && mode <= 3 ? 1 : 0;
}
