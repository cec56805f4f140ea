/*
 * Checks that the detector, built from a Haar cascade file and a minimum face size, returns a
 * rectangle round the face in a sample photo, also with a larger minimum size, and null on an
 * all-black image.
 */
package com.orange.emoplay.algorithm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;

/** Uses Debian's opencv-data cascade and python-matplotlib-data's photo of a face. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    @Test
    public void findsTheBiggestFaceInAPhotoAndNoneInABlankImage() {
        // Loading the classifier library loads OpenCV with it, as in the app.
        assertFalse(Algorithm.initFailed);
        // A minimum size of 30 by 30 pixels.
        IFaceDetector detector = new FaceDetector(
                "/usr/share/opencv4/haarcascades/haarcascade_frontalface_alt2.xml", new Size(30, 30));
        Mat photo = Imgcodecs.imread("/usr/share/matplotlib/mpl-data/sample_data/grace_hopper.jpg");

        // A point inside the face in that photo, which any correct rectangle must cover.
        Point faceCentre = new Point(264, 218);
        Rect face = detector.detectFace(photo);
        // A width over 150 rules out a small false hit; the rectangle goes into the failure
        // message.
        assertTrue(face + "", face.contains(faceCentre) && face.width > 150);
        assertTrue(detector.detectFace(photo, new Size(100, 100)).contains(faceCentre));
        // A black 600 by 512 three-channel image has no face.
        assertNull(detector.detectFace(Mat.zeros(600, 512, CvType.CV_8UC3)));
    }
}
