/* Stand-in for the native AV engine libAVEngineJni (pelbezo.av.AVEngine natives): keeps what it is given, no codecs, no devices. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_ENGINES 4
#define MAX_STREAMS 32
#define HEADER_SIZE 22
#define AUDIO_PERIOD_MS 100
#define VIDEO_PERIOD_MS 66
#define KEY_FRAME_EVERY 15
#define SPEAKING_MS 1000
#define VOICE_MSG_BYTES_PER_MS 2 /* voice messages are played as 16 kbit/s */

/* What one AVEngine object has been given. The Java object is the key. */
typedef struct {
	jobject obj;
	int meetingVersion, meetingId, userId, audioCodec;
	int presenterId, videoUserId, video169First;
	int audioTransmit, videoTransmit;
	int audioCapture, audioRender, videoCapture, videoRender, videoMirror;
	int camRotate, camFront, camHd, camFlash, camH264Hw;
	int counting, countInterval;
	unsigned int totalPackets, lostPackets;
	unsigned int lastAudioTimestamp;
	unsigned int playTs; int queued; long long updMs;
	int videoFrames, videoWidth, videoHeight;
	struct { int type, user, seq; long long lastMs; } streams[MAX_STREAMS];
	unsigned short audioSeq, videoSeq;
	long long captureStartMs;
	int threadRunning, stopThread;
	pthread_t thread;
	int voiceGeneration, voicePlaying;
	long long voiceEndMs;
} Engine;

static JavaVM *g_vm;
static Engine g_engines[MAX_ENGINES];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static long long nowMs(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void sleepMs(int ms) {
	struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&ts, NULL);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	g_vm = vm;
	return JNI_VERSION_1_6;
}

/* The engine of this Java object, made on first use. */
static Engine *engineOf(JNIEnv *env, jobject obj) {
	Engine *slot = NULL;
	int i;
	for (i = 0; i < MAX_ENGINES; i++) {
		if (g_engines[i].obj != NULL) {
			if ((*env)->IsSameObject(env, g_engines[i].obj, obj)) return &g_engines[i];
		} else if (slot == NULL) {
			slot = &g_engines[i];
		}
	}
	if (slot == NULL) slot = &g_engines[0];
	memset(slot, 0, sizeof(*slot));
	slot->obj = (*env)->NewGlobalRef(env, obj);
	return slot;
}

static unsigned int le32(const unsigned char *p) {
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

static void putLe16(unsigned char *p, unsigned int v) { p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; }

static void putLe32(unsigned char *p, unsigned int v) { putLe16(p, v); putLe16(p + 2, v >> 16); }

/* PACKETHEADER: type | media<<4, flags, session, sender, timestamp, width, height, sequence. */
static void putHeader(unsigned char *p, int type, int media, int key, Engine *e, unsigned int ts,
		int w, int h, unsigned short seq) {
	memset(p, 0, HEADER_SIZE);
	p[0] = (type & 0x0f) | ((media & 0x0f) << 4);
	p[1] = ((media >> 4) & 0x0f) | (key ? (type == 2 ? 0x10 : 0x20) : 0);
	putLe32(p + 4, e->meetingId);
	putLe32(p + 8, e->userId);
	putLe32(p + 12, ts);
	putLe16(p + 16, w);
	putLe16(p + 18, h);
	putLe16(p + 20, seq);
}

static void callBytes(JNIEnv *env, jobject obj, const char *name, const unsigned char *data, int size) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "([BI)V");
	jbyteArray arr = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, arr, 0, size, (const jbyte *) data);
	if (m != NULL) (*env)->CallVoidMethod(env, obj, m, arr, size);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, cls);
}

static void callInt(JNIEnv *env, jobject obj, const char *name, int v) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "(I)V");
	if (m != NULL) (*env)->CallVoidMethod(env, obj, m, v);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, cls);
}

static void callNoArg(JNIEnv *env, jobject obj, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "()V");
	if (m != NULL) (*env)->CallVoidMethod(env, obj, m);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, cls);
}

/* Camera frame size for the HD level (4:3, or 16:9 when asked first); a camera turned by 90 or 270
 * degrees gives portrait frames. */
static void cameraSize(Engine *e, int *w, int *h) {
	int sizes[2][3][2] = { { { 320, 240 }, { 640, 480 }, { 960, 720 } },
			{ { 320, 180 }, { 640, 360 }, { 1280, 720 } } };
	int level = e->camHd < 0 || e->camHd > 2 ? 0 : e->camHd;
	*w = sizes[e->video169First ? 1 : 0][level][0];
	*h = sizes[e->video169First ? 1 : 0][level][1];
	if (e->camRotate == 90 || e->camRotate == 270) { int t = *w; *w = *h; *h = t; }
}

/* Capture thread: while the microphone/camera run and transmit is on, hands packets to Java. */
static void *captureThread(void *arg) {
	Engine *e = (Engine *) arg;
	JNIEnv *env;
	long long nextAudio = 0, nextVideo = 0;
	unsigned char pkt[HEADER_SIZE + 12 + 64];
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
	for (;;) {
		long long now = nowMs();
		int sendAudio = 0, sendVideo = 0, size = 0, w = 0, h = 0, key = 0;
		unsigned int ts;
		jobject obj;
		pthread_mutex_lock(&g_lock);
		if (e->stopThread || (!e->audioCapture && !e->videoCapture) || e->obj == NULL) {
			e->threadRunning = 0;
			pthread_mutex_unlock(&g_lock);
			break;
		}
		obj = (*env)->NewLocalRef(env, e->obj);
		ts = (unsigned int) (now - e->captureStartMs);
		if (e->audioCapture && e->audioTransmit && now >= nextAudio) {
			sendAudio = 1;
			nextAudio = now + AUDIO_PERIOD_MS;
		}
		if (e->videoCapture && e->videoTransmit && now >= nextVideo) {
			sendVideo = 1;
			nextVideo = now + VIDEO_PERIOD_MS;
			cameraSize(e, &w, &h);
			key = (e->videoSeq % KEY_FRAME_EVERY) == 0;
		}
		pthread_mutex_unlock(&g_lock);

		if (sendAudio) {
			/* header | FF FF | one silent OPUS frame */
			putHeader(pkt, 1, e->audioCodec == 1 ? 2 : 11, 0, e, ts, 0, 0, ++e->audioSeq);
			pkt[HEADER_SIZE] = 0xff;
			pkt[HEADER_SIZE + 1] = 0xff;
			memset(pkt + HEADER_SIZE + 2, 0, 3);
			pkt[HEADER_SIZE + 2] = 0xf8;
			size = HEADER_SIZE + 5;
			callBytes(env, obj, "OnSendAudioData", pkt, size);
			callInt(env, obj, "OnAudioDataRecVolume", 1);
		}
		if (sendVideo) {
			/* header | PACKETVIDEOINFO on key frames | frame bytes */
			int n = HEADER_SIZE;
			if (e->videoSeq == 0xffff || e->videoSeq >= 32767) e->videoSeq = 0;
			putHeader(pkt, 2, 10, key, e, ts, w, h, ++e->videoSeq);
			if (key) {
				memset(pkt + n, 0, 12);
				pkt[n] = 12;
				pkt[n + 1] = e->userId == e->presenterId ? 1 : 0;
				pkt[n + 2] = 15;
				pkt[n + 3] = 15;
				putLe16(pkt + n + 4, 800);
				putLe16(pkt + n + 6, 800);
				putLe16(pkt + n + 8, 800);
				putLe16(pkt + n + 10, 800);
				n += 12;
			}
			memset(pkt + n, key ? 0x65 : 0x41, 16);
			n += 16;
			callBytes(env, obj, "OnSendVideoData", pkt, n);
		}
		(*env)->DeleteLocalRef(env, obj);
		sleepMs(10);
	}
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* Starts the capture thread when the microphone or the camera starts. Called with g_lock held. */
static void startCaptureThread(Engine *e) {
	if (e->threadRunning) return;
	if (e->captureStartMs == 0) e->captureStartMs = nowMs();
	e->stopThread = 0;
	e->threadRunning = 1;
	if (pthread_create(&e->thread, NULL, captureThread, e) != 0) {
		e->threadRunning = 0;
		return;
	}
	pthread_detach(e->thread);
}

/* Counts packets and the sequence numbers missing between two packets of one sender. */
static void countPacket(Engine *e, int type, int user, int seq) {
	int i, slot = -1, oldest = 0;
	long long now = nowMs();
	for (i = 0; i < MAX_STREAMS; i++) {
		if (e->streams[i].lastMs != 0 && e->streams[i].type == type && e->streams[i].user == user) { slot = i; break; }
		if (e->streams[i].lastMs < e->streams[oldest].lastMs) oldest = i;
	}
	if (slot < 0) {
		slot = oldest;
		e->streams[slot].type = type;
		e->streams[slot].user = user;
		e->streams[slot].seq = -1;
	}
	if (e->counting) {
		e->totalPackets++;
		if (e->streams[slot].seq >= 0 && seq > e->streams[slot].seq + 1) {
			e->lostPackets += seq - e->streams[slot].seq - 1;
			e->totalPackets += seq - e->streams[slot].seq - 1;
		}
	}
	e->streams[slot].seq = seq;
	e->streams[slot].lastMs = now;
}

#define ENGINE_FN(ret, name) JNIEXPORT ret JNICALL Java_pelbezo_av_AVEngine_##name

ENGINE_FN(void, SetMeetingInfo)(JNIEnv *env, jobject obj, jint version, jint meetingId, jint userId, jint codec) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->meetingVersion = version;
	e->meetingId = meetingId;
	e->userId = userId;
	e->audioCodec = codec;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(jint, Init)(JNIEnv *env, jobject obj, jobject context, jobject localView, jobject remoteView) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, Reset)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->stopThread = 1;
	e->audioCapture = e->videoCapture = e->audioRender = e->videoRender = 0;
	e->audioTransmit = e->videoTransmit = 0;
	e->lastAudioTimestamp = 0; e->queued = 0; e->playTs = 0;
	e->totalPackets = e->lostPackets = 0;
	e->videoFrames = e->videoWidth = e->videoHeight = 0;
	memset(e->streams, 0, sizeof(e->streams));
	e->voiceGeneration++;
	e->voicePlaying = 0;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(void, SetAudioTransmit)(JNIEnv *env, jobject obj, jboolean on) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->audioTransmit = on;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(void, SetVideoTransmit)(JNIEnv *env, jobject obj, jboolean on) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->videoTransmit = on;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(jint, StartAudioCapture)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->audioCapture = 1;
	startCaptureThread(e);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StopAudioCapture)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->audioCapture = 0;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StartAudioRender)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->audioRender = 1;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StopAudioRender)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->audioRender = 0;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StartVideoCapture)(JNIEnv *env, jobject obj, jint rotate, jboolean front, jint hd,
		jboolean flash, jboolean h264Hw) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->camRotate = rotate;
	e->camFront = front;
	e->camHd = hd;
	e->camFlash = flash;
	e->camH264Hw = h264Hw;
	e->videoCapture = 1;
	startCaptureThread(e);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StopVideoCapture)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->videoCapture = 0;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StartVideoRender)(JNIEnv *env, jobject obj, jboolean mirror) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->videoRender = 1;
	e->videoMirror = mirror;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(jint, StopVideoRender)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->videoRender = 0;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

ENGINE_FN(void, Set169VideoFirst)(JNIEnv *env, jobject obj, jboolean on) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->video169First = on;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(void, SetVideoUserID)(JNIEnv *env, jobject obj, jint user) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	if (e->videoUserId != user) {
		e->videoFrames = e->videoWidth = e->videoHeight = 0;
	}
	e->videoUserId = user;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(void, SetPresenterID)(JNIEnv *env, jobject obj, jint user) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->presenterId = user;
	pthread_mutex_unlock(&g_lock);
}

/* A video packet of the selected user: counted and "drawn" (its size kept) while rendering runs. */
ENGINE_FN(void, IncomingVideoData)(JNIEnv *env, jobject obj, jbyteArray data, jint size) {
	unsigned char head[HEADER_SIZE];
	if (size < HEADER_SIZE || (*env)->GetArrayLength(env, data) < HEADER_SIZE) return;
	(*env)->GetByteArrayRegion(env, data, 0, HEADER_SIZE, (jbyte *) head);
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	countPacket(e, 2, (int) le32(head + 8), head[20] | (head[21] << 8));
	if (e->videoRender) {
		e->videoFrames++;
		e->videoWidth = head[16] | (head[17] << 8);
		e->videoHeight = head[18] | (head[19] << 8);
	}
	pthread_mutex_unlock(&g_lock);
}

/* Plays the queued audio out in real time: the play clock runs from the first queued packet and
 * stops at the last one handed in. */
static void advance(Engine *e) {
	long long now = nowMs();
	if (e->queued) {
		long long ts = (long long) e->playTs + (now - e->updMs);
		e->playTs = ts > e->lastAudioTimestamp ? e->lastAudioTimestamp : (unsigned int) ts;
	}
	e->updMs = now;
}

/* An audio packet: its sender speaks, it joins the queue played out by advance(). */
ENGINE_FN(void, IncomingAudioData)(JNIEnv *env, jobject obj, jbyteArray data, jint size) {
	unsigned char head[HEADER_SIZE];
	int render;
	if (size < HEADER_SIZE || (*env)->GetArrayLength(env, data) < HEADER_SIZE) return;
	(*env)->GetByteArrayRegion(env, data, 0, HEADER_SIZE, (jbyte *) head);
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	countPacket(e, 1, (int) le32(head + 8), head[20] | (head[21] << 8));
	advance(e);
	e->lastAudioTimestamp = le32(head + 12);
	if (!e->queued) { e->playTs = e->lastAudioTimestamp; e->queued = 1; }
	render = e->audioRender;
	pthread_mutex_unlock(&g_lock);
	if (render) callInt(env, obj, "OnAudioDataPlayVolume", 1);
}

ENGINE_FN(jint, GetAudioDataPlayTimeStamp)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	advance(e);
	jint ts = (jint) e->playTs;
	pthread_mutex_unlock(&g_lock);
	return ts;
}

/* Milliseconds of handed-in audio not played yet. */
ENGINE_FN(jint, GetAudioDataRemainMS)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	advance(e);
	jint r = (jint) (e->lastAudioTimestamp - e->playTs);
	pthread_mutex_unlock(&g_lock);
	return r;
}

ENGINE_FN(void, CleanOldAVData)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->lastAudioTimestamp = 0; e->queued = 0; e->playTs = 0;
	e->videoFrames = 0;
	memset(e->streams, 0, sizeof(e->streams));
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(jint, GetAudioPlayoutSampleRate)(JNIEnv *env, jobject obj) {
	return 48000;
}

ENGINE_FN(jint, GetAudioRecordingSampleRate)(JNIEnv *env, jobject obj) {
	return 48000;
}

ENGINE_FN(jint, GetAVLostPacketsCount)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	jint n = (jint) engineOf(env, obj)->lostPackets;
	pthread_mutex_unlock(&g_lock);
	return n;
}

ENGINE_FN(jint, GetAVTotalPacketsCount)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	jint n = (jint) engineOf(env, obj)->totalPackets;
	pthread_mutex_unlock(&g_lock);
	return n;
}

ENGINE_FN(void, ResetAVLostPackets)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->totalPackets = e->lostPackets = 0;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(void, StartCountAVLostPackets)(JNIEnv *env, jobject obj, jint interval) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->counting = 1;
	e->countInterval = interval;
	pthread_mutex_unlock(&g_lock);
}

ENGINE_FN(void, StopCountAVLostPackets)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	engineOf(env, obj)->counting = 0;
	pthread_mutex_unlock(&g_lock);
}

/* Users whose audio arrived within the last second. */
ENGINE_FN(jint, GetSpeakerUsers)(JNIEnv *env, jobject obj, jintArray ids) {
	jint found[MAX_STREAMS];
	int i, n = 0, max = ids == NULL ? 0 : (*env)->GetArrayLength(env, ids);
	long long now = nowMs();
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	for (i = 0; i < MAX_STREAMS && n < max; i++) {
		if (e->streams[i].type == 1 && e->streams[i].lastMs != 0 && now - e->streams[i].lastMs < SPEAKING_MS) {
			found[n++] = e->streams[i].user;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (n > 0) (*env)->SetIntArrayRegion(env, ids, 0, n, found);
	return n;
}

typedef struct { Engine *e; int generation; long long endMs; } VoiceJob;

/* Waits out the voice message, then tells Java it has ended, unless it was stopped or replaced. */
static void *voiceThread(void *arg) {
	VoiceJob *job = (VoiceJob *) arg;
	JNIEnv *env;
	jobject obj = NULL;
	long long wait = job->endMs - nowMs();
	if (wait > 0) sleepMs((int) wait);
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) { free(job); return NULL; }
	pthread_mutex_lock(&g_lock);
	if (job->e->voicePlaying && job->e->voiceGeneration == job->generation && job->e->obj != NULL) {
		job->e->voicePlaying = 0;
		obj = (*env)->NewLocalRef(env, job->e->obj);
	}
	pthread_mutex_unlock(&g_lock);
	free(job);
	if (obj != NULL) {
		callNoArg(env, obj, "OnEndPlayVoiceMsg");
		(*env)->DeleteLocalRef(env, obj);
	}
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

ENGINE_FN(jboolean, StartPlayVoiceMsg)(JNIEnv *env, jobject obj, jstring path) {
	const char *p;
	FILE *f;
	long bytes;
	pthread_t t;
	if (path == NULL) return JNI_FALSE;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	f = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL) return JNI_FALSE;
	fseek(f, 0, SEEK_END);
	bytes = ftell(f);
	fclose(f);
	VoiceJob *job = malloc(sizeof(VoiceJob));
	if (job == NULL) return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->voiceGeneration++;
	e->voicePlaying = 1;
	job->e = e;
	job->generation = e->voiceGeneration;
	job->endMs = nowMs() + bytes / VOICE_MSG_BYTES_PER_MS;
	pthread_mutex_unlock(&g_lock);
	if (pthread_create(&t, NULL, voiceThread, job) != 0) { free(job); return JNI_FALSE; }
	pthread_detach(t);
	return JNI_TRUE;
}

ENGINE_FN(jboolean, EndPlayVoiceMsg)(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&g_lock);
	Engine *e = engineOf(env, obj);
	e->voicePlaying = 0;
	e->voiceGeneration++;
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}
