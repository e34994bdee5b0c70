/*
 * Stand-in for the game's native engine (libgame.so). It has no game in it: every Java `native`
 * method has a function here that prints one line "Class.method(args)" to stderr and, when the
 * environment variable GAME_ENGINE_LOG names a file, appends the same line to it. Each returns a
 * plain value (false, 0, "" or null) except nativeBuildDate (this file's build date),
 * nativeBuildAbi (the machine's ABI), nativeGetText (the id), nativeGetChannelId ("000000") and
 * nativeRedeemResult (the info it is given).
 * Argument codes for say(): Z boolean, I int, J long, D double, S String, A array, L object.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#if defined(__x86_64__)
#define ABI "x86_64"
#elif defined(__aarch64__)
#define ABI "arm64-v8a"
#elif defined(__i386__)
#define ABI "x86"
#elif defined(__arm__)
#define ABI "armeabi-v7a"
#else
#define ABI "unknown"
#endif

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jstring str(JNIEnv *e, const char *s)
{
	return (*e)->NewStringUTF(e, s);
}

static void put_string(JNIEnv *e, FILE *f, jstring s)
{
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	fputs(c ? c : "", f);
	if (c)
		(*e)->ReleaseStringUTFChars(e, s, c);
}

static void put_object(JNIEnv *e, FILE *f, jobject o)
{
	jclass k = (*e)->GetObjectClass(e, o);
	jclass kk = (*e)->GetObjectClass(e, k);
	jmethodID m = (*e)->GetMethodID(e, kk, "getSimpleName", "()Ljava/lang/String;");
	jstring n = m ? (*e)->CallObjectMethod(e, k, m) : NULL;
	if (n)
		put_string(e, f, n);
	else
		fputs("Object", f);
	(*e)->ExceptionClear(e);
}

/* Prints "name(args)" to stderr and appends it to $GAME_ENGINE_LOG. */
static void say(JNIEnv *e, const char *name, const char *codes, ...)
{
	char *line = NULL;
	size_t len = 0;
	FILE *f = open_memstream(&line, &len);
	va_list ap;
	if (!f)
		return;
	fprintf(f, "%s(", name);
	va_start(ap, codes);
	for (const char *p = codes; *p; p++) {
		jobject o;
		if (p != codes)
			fputs(", ", f);
		switch (*p) {
		case 'Z': fputs(va_arg(ap, int) ? "true" : "false", f); break;
		case 'I': fprintf(f, "%d", va_arg(ap, int)); break;
		case 'J': fprintf(f, "%lld", (long long)va_arg(ap, jlong)); break;
		case 'D': fprintf(f, "%g", va_arg(ap, double)); break;
		default:
			o = va_arg(ap, jobject);
			if (!o)
				fputs("null", f);
			else if (*p == 'S')
				put_string(e, f, o);
			else if (*p == 'A')
				fprintf(f, "[%d items]", (int)(*e)->GetArrayLength(e, o));
			else
				put_object(e, f, o);
		}
	}
	va_end(ap);
	fputs(")\n", f);
	fclose(f);
	pthread_mutex_lock(&lock);
	fputs(line, stderr);
	fflush(stderr);
	const char *path = getenv("GAME_ENGINE_LOG");
	FILE *log = path && *path ? fopen(path, "a") : NULL;
	if (log) {
		fputs(line, log);
		fclose(log);
	}
	pthread_mutex_unlock(&lock);
	free(line);
}

/* com.elravik.framework.UserAppchina */
JNIEXPORT void JNICALL Java_com_elravik_framework_UserAppchina_nativeActionResult(JNIEnv *e, jclass c, jint a0, jstring a1)
{ say(e, "UserAppchina.nativeActionResult", "IS", a0, a1); }

/* com.sylarix.lib.JniWrapperHelpers */
JNIEXPORT void JNICALL Java_com_sylarix_lib_JniWrapperHelpers_nativeThreadStart(JNIEnv *e, jclass c, jlong a0)
{ say(e, "JniWrapperHelpers.nativeThreadStart", "J", a0); }

/* com.sylarix.lib.KeyboardStateReceiver */
JNIEXPORT void JNICALL Java_com_sylarix_lib_KeyboardStateReceiver_nativeOnKeyboardVisibilityChanged(JNIEnv *e, jclass c, jboolean a0, jboolean a1)
{ say(e, "KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged", "ZZ", a0, a1); }

/* com.sylarix.lib.Log */
JNIEXPORT void JNICALL Java_com_sylarix_lib_Log_nativeLog(JNIEnv *e, jclass c, jint a0, jstring a1, jlong a2, jstring a3)
{ say(e, "Log.nativeLog", "ISJS", a0, a1, a2, a3); }

/* com.sylarix.lib.Sylarix */
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeCancelMouse(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeCancelMouse", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeCreateBrekpadDMP(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeCreateBrekpadDMP", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeDetectEmulator(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeDetectEmulator", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeDisableInput(JNIEnv *e, jclass c, jboolean a0)
{ say(e, "Sylarix.nativeDisableInput", "Z", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeEndSession(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeEndSession", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeFbInviteAccepted(JNIEnv *e, jclass c, jstring a0, jstring a1)
{ say(e, "Sylarix.nativeFbInviteAccepted", "SS", a0, a1); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeGameInfoIsLoaded(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeGameInfoIsLoaded", ""); return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_sylarix_lib_Sylarix_nativeGetDaysEnteredGame(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeGetDaysEnteredGame", ""); return 0; }
JNIEXPORT jint JNICALL Java_com_sylarix_lib_Sylarix_nativeGetIapSum(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeGetIapSum", ""); return 0; }
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_Sylarix_nativeGetUserInfo(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeGetUserInfo", ""); return str(e, ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeInit(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeInit", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeInitBreakpad(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeInitBreakpad", ""); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsChineseJurisdiction(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeIsChineseJurisdiction", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsDebugBuild(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeIsDebugBuild", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsEmulator(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeIsEmulator", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsMaybeCheater(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeIsMaybeCheater", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsSaving(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeIsSaving", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsSupportBuild(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeIsSupportBuild", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeKeyDown(JNIEnv *e, jclass c, jint a0)
{ say(e, "Sylarix.nativeKeyDown", "I", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeLoadingViewWasHidden(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeLoadingViewWasHidden", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeMainThreadQueueExecute(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeMainThreadQueueExecute", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeOnLowMemory(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeOnLowMemory", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativePause(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativePause", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeRender(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeRender", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeResize(JNIEnv *e, jclass c, jint a0, jint a1)
{ say(e, "Sylarix.nativeResize", "II", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeResume(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeResume", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeRotationChange(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeRotationChange", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeScale(JNIEnv *e, jclass c, jfloat a0)
{ say(e, "Sylarix.nativeScale", "D", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeScaleBegin(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeScaleBegin", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeScaleEnd(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeScaleEnd", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeSetAnchorPoint(JNIEnv *e, jclass c, jint a0, jint a1, jboolean a2)
{ say(e, "Sylarix.nativeSetAnchorPoint", "IIZ", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeTextFieldChanged(JNIEnv *e, jclass c, jstring a0)
{ say(e, "Sylarix.nativeTextFieldChanged", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeTextFieldOnEnter(JNIEnv *e, jclass c)
{ say(e, "Sylarix.nativeTextFieldOnEnter", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeTouch(JNIEnv *e, jclass c, jint a0, jint a1, jint a2)
{ say(e, "Sylarix.nativeTouch", "III", a0, a1, a2); }

/* com.sylarix.lib.SylarixBilling */
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixBilling_nativeOnDataResponse(JNIEnv *e, jclass c, jobjectArray a0)
{ say(e, "SylarixBilling.nativeOnDataResponse", "A", a0); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_SylarixBilling_nativeOnPurchaseResponse(JNIEnv *e, jclass c, jboolean a0, jobject a1)
{ say(e, "SylarixBilling.nativeOnPurchaseResponse", "ZL", a0, a1); return JNI_FALSE; }

/* com.sylarix.lib.SylarixFacebook */
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeGetAllLikesCallback(JNIEnv *e, jclass c, jboolean a0, jstring a1)
{ say(e, "SylarixFacebook.nativeGetAllLikesCallback", "ZS", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeInitFB(JNIEnv *e, jclass c)
{ say(e, "SylarixFacebook.nativeInitFB", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeInvitedFbFriends(JNIEnv *e, jclass c)
{ say(e, "SylarixFacebook.nativeInvitedFbFriends", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestCityLikesCallback(JNIEnv *e, jclass c, jint a0, jint a1, jboolean a2, jstring a3)
{ say(e, "SylarixFacebook.nativeRequestCityLikesCallback", "IIZS", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestFriendsCallback(JNIEnv *e, jclass c, jboolean a0, jboolean a1, jboolean a2, jstring a3)
{ say(e, "SylarixFacebook.nativeRequestFriendsCallback", "ZZZS", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestLikesOpenGraphIdCallback(JNIEnv *e, jclass c, jint a0, jboolean a1)
{ say(e, "SylarixFacebook.nativeRequestLikesOpenGraphIdCallback", "IZ", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestMyLikedCitiesCallback(JNIEnv *e, jclass c, jint a0, jint a1, jboolean a2, jstring a3)
{ say(e, "SylarixFacebook.nativeRequestMyLikedCitiesCallback", "IIZS", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestUserCallback(JNIEnv *e, jclass c, jboolean a0)
{ say(e, "SylarixFacebook.nativeRequestUserCallback", "Z", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeStatusCallback(JNIEnv *e, jclass c, jboolean a0)
{ say(e, "SylarixFacebook.nativeStatusCallback", "Z", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeTrackPurchaseGoogle(JNIEnv *e, jclass c, jstring a0, jstring a1)
{ say(e, "SylarixFacebook.nativeTrackPurchaseGoogle", "SS", a0, a1); }

/* com.sylarix.lib.SylarixGameCenter */
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeGetQuestReward(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2)
{ say(e, "SylarixGameCenter.nativeGetQuestReward", "SIS", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeOnQuestAccepted(JNIEnv *e, jclass c, jstring a0, jstring a1)
{ say(e, "SylarixGameCenter.nativeOnQuestAccepted", "SS", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeOnQuestCompleted(JNIEnv *e, jclass c, jstring a0, jstring a1)
{ say(e, "SylarixGameCenter.nativeOnQuestCompleted", "SS", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeSetRewardedForQuest(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixGameCenter.nativeSetRewardedForQuest", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeSyncAchievements(JNIEnv *e, jclass c)
{ say(e, "SylarixGameCenter.nativeSyncAchievements", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeSyncLeaderboards(JNIEnv *e, jclass c)
{ say(e, "SylarixGameCenter.nativeSyncLeaderboards", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixGameCenter_nativeTurnGCAuthState(JNIEnv *e, jclass c)
{ say(e, "SylarixGameCenter.nativeTurnGCAuthState", ""); }

/* com.sylarix.lib.SylarixMarketing */
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeBuildAbi(JNIEnv *e, jclass c)
{ say(e, "SylarixMarketing.nativeBuildAbi", ""); return str(e, ABI); }
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeBuildDate(JNIEnv *e, jclass c)
{ say(e, "SylarixMarketing.nativeBuildDate", ""); return str(e, __DATE__); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeOnWebFragmentHided(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixMarketing.nativeOnWebFragmentHided", "S", a0); }

/* com.sylarix.lib.SylarixNotifications */
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixNotifications_nativeProcessNotification(JNIEnv *e, jclass c, jstring a0, jboolean a1)
{ say(e, "SylarixNotifications.nativeProcessNotification", "SZ", a0, a1); }

/* com.sylarix.lib.SylarixVideoAd */
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeCurrentLocation(JNIEnv *e, jclass c)
{ say(e, "SylarixVideoAd.nativeCurrentLocation", ""); return str(e, ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeHideOverlay(JNIEnv *e, jclass c)
{ say(e, "SylarixVideoAd.nativeHideOverlay", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnInitService(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnInitService", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdCancelled(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnVideoAdCancelled", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdClicked(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnVideoAdClicked", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdFailed(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnVideoAdFailed", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdFinishPlay(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnVideoAdFinishPlay", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdReward(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnVideoAdReward", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdWatch(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeOnVideoAdWatch", "S", a0); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeShouldInitializeServiceOnStart(JNIEnv *e, jclass c, jstring a0)
{ say(e, "SylarixVideoAd.nativeShouldInitializeServiceOnStart", "S", a0); return JNI_FALSE; }

/* com.sylarix.township.AnyChannel */
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeBindAccount(JNIEnv *e, jclass c, jstring a0, jstring a1)
{ say(e, "AnyChannel.nativeBindAccount", "SS", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeCheckSmsCode(JNIEnv *e, jclass c, jstring a0, jstring a1)
{ say(e, "AnyChannel.nativeCheckSmsCode", "SS", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeDestroy(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeDestroy", ""); }
JNIEXPORT jstring JNICALL Java_com_sylarix_township_AnyChannel_nativeGetChannelId(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeGetChannelId", ""); return str(e, "000000"); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeGetReward(JNIEnv *e, jclass c, jint a0)
{ say(e, "AnyChannel.nativeGetReward", "I", a0); }
JNIEXPORT jstring JNICALL Java_com_sylarix_township_AnyChannel_nativeGetTownUserId(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeGetTownUserId", ""); return str(e, ""); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_township_AnyChannel_nativeIsLogin(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeIsLogin", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeLoadPlugins(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeLoadPlugins", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeLogin(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeLogin", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeOrderCheck(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeOrderCheck", ""); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_township_AnyChannel_nativeOrderObtained(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeOrderObtained", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeOrderReset(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeOrderReset", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativePause(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativePause", ""); }
JNIEXPORT jstring JNICALL Java_com_sylarix_township_AnyChannel_nativeRedeemResult(JNIEnv *e, jclass c, jstring a0)
{ say(e, "AnyChannel.nativeRedeemResult", "S", a0); return a0; }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeSendSmsCode(JNIEnv *e, jclass c, jstring a0)
{ say(e, "AnyChannel.nativeSendSmsCode", "S", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeServerException(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeServerException", ""); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_township_AnyChannel_nativeServerIsLoginIn(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeServerIsLoginIn", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeStartSession(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeStartSession", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeStopSession(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeStopSession", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeUnLoadPlugins(JNIEnv *e, jclass c)
{ say(e, "AnyChannel.nativeUnLoadPlugins", ""); }

/* com.sylarix.township.lib.EngineWrapper */
JNIEXPORT jstring JNICALL Java_com_sylarix_township_lib_EngineWrapper_nativeGetText(JNIEnv *e, jclass c, jstring a0)
{ say(e, "EngineWrapper.nativeGetText", "S", a0); return a0; }

/* com.sylarix.township.lib.GameActivity */
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeHiddenForLongTime(JNIEnv *e, jclass c)
{ say(e, "GameActivity.nativeHiddenForLongTime", ""); }
JNIEXPORT jboolean JNICALL Java_com_sylarix_township_lib_GameActivity_nativeIsAppWaitingTime(JNIEnv *e, jclass c)
{ say(e, "GameActivity.nativeIsAppWaitingTime", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeOnConnectionStatusChanged(JNIEnv *e, jclass c, jboolean a0, jint a1)
{ say(e, "GameActivity.nativeOnConnectionStatusChanged", "ZI", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeOnGetNtpTimeDone(JNIEnv *e, jclass c, jlong a0, jlong a1)
{ say(e, "GameActivity.nativeOnGetNtpTimeDone", "JJ", a0, a1); }
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeOnMovieStop(JNIEnv *e, jclass c)
{ say(e, "GameActivity.nativeOnMovieStop", ""); }
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeSetGameScale(JNIEnv *e, jclass c, jdouble a0)
{ say(e, "GameActivity.nativeSetGameScale", "D", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeSetShopWaitIndicator(JNIEnv *e, jclass c, jboolean a0)
{ say(e, "GameActivity.nativeSetShopWaitIndicator", "Z", a0); }
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_GameActivity_nativeWaitUploadToServer(JNIEnv *e, jclass c, jboolean a0)
{ say(e, "GameActivity.nativeWaitUploadToServer", "Z", a0); }

/* com.sylarix.township.lib.Util */
JNIEXPORT void JNICALL Java_com_sylarix_township_lib_Util_nativeDownloadComplete(JNIEnv *e, jclass c, jboolean a0, jstring a1)
{ say(e, "Util.nativeDownloadComplete", "ZS", a0, a1); }
