/*
 * Stand-in for the native emotion classifier libEmoPLAY_algorithm, which is not available here.
 * It answers Algorithm.GetEmotionFromNative from the frame's colour alone: the mean R, G and B of
 * the 8-bit RGBA cv::Mat at pointerImg; the strongest mean channel names the emotion (red "angry",
 * green "happy", blue "sad") and the score is 100 x (strongest - weakest) / 255, with two
 * decimals, as "<emotion>-<score>". A frame whose three means are equal answers "" (nothing to
 * read). It reads none of the model files. build/android.sh links it against
 * libopencv_java490.so, so that loading it also loads OpenCV, as the real library does.
 */
#include <jni.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>

/* Offsets of the cv::Mat fields read here, in OpenCV 4.9 on x86_64 and aarch64 alike. */
#define MAT_FLAGS 0
#define MAT_ROWS 8
#define MAT_COLS 12
#define MAT_DATA 16
#define MAT_STEP 72

JNIEXPORT jstring JNICALL Java_com_orange_emoplay_algorithm_Algorithm_GetEmotionFromNative(
        JNIEnv *env, jobject self, jlong pointerImg, jint size, jstring cnnModel, jstring cnnModelDef,
        jstring trainedWeights, jstring meanImage, jstring cascadeFile, jstring eyeCascadeFile) {
    static const char *const emotions[3] = {"angry", "happy", "sad"};
    const char *mat = (const char *) (intptr_t) pointerImg;
    int flags = *(const int *) (mat + MAT_FLAGS);
    int rows = *(const int *) (mat + MAT_ROWS);
    int cols = *(const int *) (mat + MAT_COLS);
    const unsigned char *data = *(const unsigned char *const *) (mat + MAT_DATA);
    size_t stride = **(const size_t *const *) (mat + MAT_STEP);
    int channels = ((flags >> 3) & 511) + 1;
    char answer[32] = "";

    if ((flags & 7) == 0 /* CV_8U */ && channels >= 3 && rows > 0 && cols > 0 && data) {
        double sum[3] = {0, 0, 0};
        for (int y = 0; y < rows; y++) {
            const unsigned char *pixel = data + (size_t) y * stride;
            for (int x = 0; x < cols; x++, pixel += channels)
                for (int c = 0; c < 3; c++) sum[c] += pixel[c];
        }
        int strongest = 0, weakest = 0;
        for (int c = 1; c < 3; c++) {
            if (sum[c] > sum[strongest]) strongest = c;
            if (sum[c] < sum[weakest]) weakest = c;
        }
        if (sum[strongest] > sum[weakest]) {
            long hundredths = (long) (10000.0 * (sum[strongest] - sum[weakest]) / ((double) rows * cols) / 255.0 + 0.5);
            snprintf(answer, sizeof answer, "%s-%ld.%02ld", emotions[strongest], hundredths / 100, hundredths % 100);
        }
    }
    return (*env)->NewStringUTF(env, answer);
}
