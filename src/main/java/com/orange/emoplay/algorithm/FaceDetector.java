/*
 * Wraps an OpenCV cascade classifier to return one face rectangle from an image, or null when none
 * is found. The one-argument call uses the stored minimum size, scale step 1.1 and 3 neighbours.
 * The two-argument call uses a caller size, step 1.2 and 2 neighbours.
 */
package com.orange.emoplay.algorithm;

import android.util.Log;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.Objdetect;

public class FaceDetector implements IFaceDetector{
	 
	private static final String TAG = "FaceDetector";
    private CascadeClassifier cascade;
    private Size minFaceSize;
    /**
     * FIND_BIGGEST_OBJECT makes detection report only the largest face, so element 0 of the result
     * is that face.
     */
    private static final int FLAGS = Objdetect.CASCADE_FIND_BIGGEST_OBJECT
										| Objdetect.CASCADE_DO_CANNY_PRUNING
										| Objdetect.CASCADE_SCALE_IMAGE;
    
    public FaceDetector(String cascadePath,Size mfs){
    	Log.d(TAG, "Initializing with cascade: " + cascadePath+ " and minFaceSize:"+mfs);
    	cascade = new CascadeClassifier(cascadePath);
        minFaceSize = mfs;
    }
	
	public Rect detectFace(Mat src){
		MatOfRect faces = new MatOfRect();
		Rect rectFace = null;
		// With step 1.1 the image pyramid shrinks by 10% per level. The empty Size sets no upper
		// limit on face size.
		cascade.detectMultiScale(src, faces, 1.1, 3, FLAGS,minFaceSize , new Size());
		if(faces.empty() ) 
	    	Log.d(TAG, "Face not found");
		else{
			rectFace = faces.toArray()[0];
			Log.d(TAG, "Face found: "+rectFace);
		}
		return rectFace;
	}

    public Rect detectFace(Mat src, Size minSize) {
        MatOfRect faces = new MatOfRect();
        Rect rectFace = null;
		// A larger step and fewer neighbours mean fewer pyramid levels and a looser match.
		cascade.detectMultiScale(src, faces, 1.2, 2, FLAGS,minSize , new Size());
        if (faces.empty()) Log.d(TAG, "Face not found");
        else {
            rectFace = faces.toArray()[0];
            Log.d(TAG, "Face found: " + rectFace);
        }
        return rectFace;
    }

	@Override
	public Size getMinFaceSize() {
		return minFaceSize;
	}

	/**
	 * Affects only the one-argument detectFace.
	 */
	@Override
	public void setMinFaceSize(Size minFaceSize) {
		this.minFaceSize = minFaceSize;
	}
}
