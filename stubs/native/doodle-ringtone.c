/*
 * Stand-in for the prebuilt native library libdoodle-ringtone.so (the app's JNI cutter).
 * Its one called function, AudioFileCut.ffmpegCut, hands the cut to Debian's ffmpeg program:
 * ffmpeg -y -ss START -t LENGTH -i IN -c copy OUT (stream copy), and returns ffmpeg's exit code
 * (-1 when ffmpeg could not be run).
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_rallario_ringtonebox_audiofile_AudioFileCut_ffmpegCut(JNIEnv *env, jclass cls,
		jstring input, jstring output, jstring start, jstring length)
{
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	const char *ss = (*env)->GetStringUTFChars(env, start, NULL);
	const char *t = (*env)->GetStringUTFChars(env, length, NULL);
	char *argv[] = { "ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-ss", (char *) ss, "-t", (char *) t,
			"-i", (char *) in, "-c", "copy", (char *) out, NULL };
	pid_t pid;
	int status, result = -1;

	if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) == 0 && waitpid(pid, &status, 0) == pid)
		result = WIFEXITED(status) ? WEXITSTATUS(status) : -1;

	(*env)->ReleaseStringUTFChars(env, input, in);
	(*env)->ReleaseStringUTFChars(env, output, out);
	(*env)->ReleaseStringUTFChars(env, start, ss);
	(*env)->ReleaseStringUTFChars(env, length, t);
	return result;
}
