/*
 * Stand-in for the game's native patch library "jamain" (System.loadLibrary("jamain") in
 * DownloadTask). JamApplication.file gets "-f;-d;-s;<old>;<delta>;<out>" and hands the last three
 * fields to Debian's bspatch (package bsdiff); the stand-in server makes the patches with bsdiff.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_elvorix_common_JamApplication_file(JNIEnv *env, jclass cls, jstring cmd)
{
    const char *chars = (*env)->GetStringUTFChars(env, cmd, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, cmd, chars);

    /* the last three ';'-separated fields: old, delta, out */
    char *fields[64];
    int n = 0;
    for (char *f = strtok(copy, ";"); f != NULL && n < 64; f = strtok(NULL, ";"))
        fields[n++] = f;
    if (n < 3) {
        free(copy);
        return -1;
    }

    int status = -1;
    pid_t pid = fork();
    if (pid == 0) {
        char *argv[] = { "bspatch", fields[n - 3], fields[n - 1], fields[n - 2], NULL };
        execv("/usr/bin/bspatch", argv);
        _exit(127);
    }
    if (pid < 0 || waitpid(pid, &status, 0) < 0) {
        free(copy);
        return -1;
    }
    free(copy);
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}
