/*
 * Stand-in for the app's native library "frida-check" (not available), loaded by MainApplication's
 * companion. It implements MainApplication.isFridaServerListening(): true when something accepts a
 * TCP connection on the Frida server's default port (27042) on 127.0.0.1.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL
Java_org_galsavik_meet_base_view_activity_MainApplication_isFridaServerListening(JNIEnv *env, jobject app) {
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_port = htons(27042);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return JNI_FALSE;
    int listening = connect(fd, (struct sockaddr *) &addr, sizeof addr) == 0;
    close(fd);
    return listening ? JNI_TRUE : JNI_FALSE;
}
