// Native half of com.sybelio.iquestion.BlockCodeScanner: finds the answer cards, ArUco markers of
// OpenCV's DICT_4X4_50, in camera frames and keeps each card's last read option.
#include <jni.h>

#include <mutex>
#include <vector>

#include <opencv2/aruco.hpp>
#include <opencv2/imgproc.hpp>

namespace {

struct Scanner {
	std::mutex lock;
	cv::Ptr<cv::aruco::Dictionary> dictionary =
			cv::aruco::getPredefinedDictionary(cv::aruco::DICT_4X4_50);
	cv::Ptr<cv::aruco::DetectorParameters> parameters = cv::aruco::DetectorParameters::create();
	// One entry per marker id of the dictionary; -1 for a card not read since the last reset.
	std::vector<int> options = std::vector<int>(dictionary->bytesList.rows, -1);
};

// Which way up the card is held, from where the marker's first corner lies about its centre:
// top-left 3 (A), top-right 2 (B), bottom-right 1 (C), bottom-left 0 (D).
int optionOf(const std::vector<cv::Point2f>& corners) {
	cv::Point2f centre = (corners[0] + corners[1] + corners[2] + corners[3]) * 0.25f;
	bool left = corners[0].x < centre.x;
	if (corners[0].y < centre.y) {
		return left ? 3 : 2;
	}
	return left ? 0 : 1;
}

}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL Java_com_sybelio_iquestion_BlockCodeScanner_nativeCreateObject(JNIEnv*, jclass) {
	return reinterpret_cast<jlong>(new Scanner());
}

JNIEXPORT void JNICALL Java_com_sybelio_iquestion_BlockCodeScanner_nativeDestroyObject(JNIEnv*, jclass,
		jlong thiz) {
	delete reinterpret_cast<Scanner*>(thiz);
}

JNIEXPORT void JNICALL Java_com_sybelio_iquestion_BlockCodeScanner_nativeProcess(JNIEnv*, jclass,
		jlong thiz, jlong matAddrRgba) {
	Scanner* scanner = reinterpret_cast<Scanner*>(thiz);
	cv::Mat gray;
	cv::cvtColor(*reinterpret_cast<cv::Mat*>(matAddrRgba), gray, cv::COLOR_RGBA2GRAY);
	std::vector<std::vector<cv::Point2f>> corners;
	std::vector<int> ids;
	cv::aruco::detectMarkers(gray, scanner->dictionary, corners, ids, scanner->parameters);
	std::lock_guard<std::mutex> guard(scanner->lock);
	for (size_t i = 0; i < ids.size(); i++) {
		scanner->options[ids[i]] = optionOf(corners[i]);
	}
}

JNIEXPORT jintArray JNICALL Java_com_sybelio_iquestion_BlockCodeScanner_nativeGetOptionList(JNIEnv* env,
		jclass, jlong thiz) {
	Scanner* scanner = reinterpret_cast<Scanner*>(thiz);
	std::lock_guard<std::mutex> guard(scanner->lock);
	jintArray result = env->NewIntArray(scanner->options.size());
	env->SetIntArrayRegion(result, 0, scanner->options.size(), scanner->options.data());
	return result;
}

JNIEXPORT void JNICALL Java_com_sybelio_iquestion_BlockCodeScanner_nativeReset(JNIEnv*, jclass, jlong thiz) {
	Scanner* scanner = reinterpret_cast<Scanner*>(thiz);
	std::lock_guard<std::mutex> guard(scanner->lock);
	scanner->options.assign(scanner->options.size(), -1);
}

}  // extern "C"
