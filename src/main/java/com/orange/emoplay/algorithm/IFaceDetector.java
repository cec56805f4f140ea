/*
 * Contract for detectors that return a single face rectangle from an image, with an adjustable
 * minimum face size.
 */
package com.orange.emoplay.algorithm;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;

public interface IFaceDetector {
	public Rect detectFace(Mat src);
	public Rect detectFace(Mat src, Size minSize);
	public Size getMinFaceSize();
	public void setMinFaceSize(Size minFaceSize);

}
