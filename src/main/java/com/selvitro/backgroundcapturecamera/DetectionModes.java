package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.View;

import com.google.mlkit.common.model.CustomRemoteModel;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.linkfirebase.FirebaseModelSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.objects.ObjectDetection;
import com.google.mlkit.vision.objects.ObjectDetector;
import com.google.mlkit.vision.objects.ObjectDetectorOptionsBase;
import com.google.mlkit.vision.objects.custom.CustomObjectDetectorOptions;
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions;
import com.google.mlkit.vision.pose.PoseDetection;
import com.google.mlkit.vision.pose.PoseDetector;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.selvitro.backgroundcapturecamera.webrtccall.YUVConvertUtil;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.HOGDescriptor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The detectors of the detection modes (listOpenCVDetectionMode with chkopencvenabled) but ML faces (5, the
 * service's RunFaceDetection) and ML OCR (8, which has no result listener: the pixel detector runs for it).
 * Modes 0-4 run through OpenCV: moving areas as rectangles (0) or contours (1), people with the HOG people
 * detector (2), faces with the LBP cascade (3), fire as bright red-to-yellow areas (4); what is found is drawn on
 * the OpenCV overlay, and a finding saves the frame and starts a recording. Modes 6-13 hand the frame to an ML Kit
 * client whose result goes to the service's listeners: objects (6 labels, 9 tracking, 10 tracking one object,
 * 11 birds and 12 plants with a remote custom model) to ObjectDetectionResultListener, poses (7 people) to $67 and
 * the selfie mask (13) to $93.
 */
public final class DetectionModes {
    private final MainService service;
    /** The mode the detectors were built for; -1 when they are to be built (again). */
    private int mode = -1;
    private boolean openCVLoaded;
    private int algorithm, blurSize, dilation, lineWidth, faceSize, connectedObjects;
    private long detectionTimeout, snapshotTimeout, lastDetection;
    private boolean equalizeHist, flipOverlay, drawOnImage, saveImage;
    private Mat previous, background;
    /** dilate's default 3x3 kernel (an empty Mat), one for all frames. */
    private Mat kernel;
    private HOGDescriptor hog;
    private CascadeClassifier cascade;
    private ObjectDetector objectDetector;
    private PoseDetector poseDetector;
    private Segmenter segmenter;
    /** What the last frame showed, as outlines (x, y pairs) in frame pixels, for the overlay. */
    private volatile List<float[]> shapes = Collections.emptyList();
    private volatile int frameWidth = 640, frameHeight = 480;
    private View overlayWithCallback;

    public DetectionModes(MainService service) {
        this.service = service;
    }

    /** Whether this runs the mode (else the service's face detector or pixel detector does). */
    public static boolean Handles(int mode) {
        return mode >= 0 && mode <= 13 && mode != 5 && mode != 8;
    }

    /** One frame: luma is the frame with the motion area applied, the service's bytesYUV420 the whole frame. */
    public void OnFrame(byte[] luma, int width, int height) {
        if (mode != service.opencvdetectionmode || !service.IsInit) {
            Init();
        }
        service.InitOnce();
        if (mode <= 4) {
            OpenCVFrame(luma, width, height);
        } else {
            MLFrame(width, height);
        }
    }

    /** Reads the OpenCV settings and builds the mode's detector; at a start and after a mode is picked. */
    private void Init() {
        SharedPreferences p = service.mSharedPreferences;
        mode = service.opencvdetectionmode;
        algorithm = Integer.parseInt(p.getString("listOpenCVAlgorithm", "0"));
        blurSize = Integer.parseInt(p.getString("listOpenCVGaussianBlurSize", "5"));
        dilation = Integer.parseInt(p.getString("listOpenCVDialationRep", "1"));
        lineWidth = Integer.parseInt(p.getString("listOpenCVLineWidth", "2"));
        faceSize = Integer.parseInt(p.getString("listOpenCVfaceDetectionfaceSize", "60"));
        connectedObjects = Integer.parseInt(p.getString("settings_connectedobjects", "1"));
        detectionTimeout = Long.parseLong(p.getString("listOpenCVdetectionTimeout", "1000"));
        snapshotTimeout = Long.parseLong(p.getString("listOpenCVSnapshotTimeout", "5000"));
        equalizeHist = p.getBoolean("chkequalizeHist", false);
        flipOverlay = !p.getBoolean("chkopencvdonotflipoverlay", true);
        drawOnImage = service.DrawMLLabelsOnImages = p.getBoolean("chkmotiondrawonimage", false);
        saveImage = p.getBoolean("chkmotionimagecapture", true);
        lastDetection = Long.MIN_VALUE / 2;
        ReleaseFrames();
        hog = null;
        cascade = null;
        if (objectDetector != null) {
            objectDetector.close();
        }
        objectDetector = null;
        shapes = Collections.emptyList();
        if (mode <= 4) {
            openCVLoaded = OpenCVLoader.initDebug();
            if (!openCVLoaded) {
                service.AppendLogError("DetectionModes::Unable to load OpenCV!");
            } else if (mode == 2) {
                hog = new HOGDescriptor();
                hog.setSVMDetector(HOGDescriptor.getDefaultPeopleDetector());
            } else if (mode == 3) {
                cascade = LoadCascade();
            }
        } else if (mode == 6 || mode == 9 || mode == 10) {
            ObjectDetectorOptions.Builder options = new ObjectDetectorOptions.Builder().enableClassification()
                    .setDetectorMode(mode == 6 ? ObjectDetectorOptionsBase.SINGLE_IMAGE_MODE : ObjectDetectorOptionsBase.STREAM_MODE);
            objectDetector = ObjectDetection.getClient(mode == 10 ? options.build() : options.enableMultipleObjects().build());
        } else if (mode == 7 && poseDetector == null) {
            poseDetector = PoseDetection.getClient(new PoseDetectorOptions.Builder().setDetectorMode(PoseDetectorOptions.STREAM_MODE).build());
        } else if (mode == 13 && segmenter == null) {
            segmenter = Segmentation.getClient(new SelfieSegmenterOptions.Builder().setDetectorMode(SelfieSegmenterOptions.STREAM_MODE).build());
        }
    }

    /** The LBP frontal-face cascade, copied from the raw resource to a file (CascadeClassifier reads a path). */
    private CascadeClassifier LoadCascade() {
        try (InputStream in = service.getResources().openRawResource(R.raw.lbpcascade_frontalface)) {
            File file = new File(service.getDir("cascade", Context.MODE_PRIVATE), "lbpcascade_frontalface.xml");
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new CascadeClassifier(file.getAbsolutePath());
        } catch (Exception ex) {
            service.AppendLogError("DetectionModes::Error loading cascade::" + ex);
            return null;
        }
    }

    private void OpenCVFrame(byte[] luma, int width, int height) {
        if (!openCVLoaded) {
            return;
        }
        Mat gray = new Mat(height, width, CvType.CV_8UC1);
        gray.put(0, 0, luma);
        if (equalizeHist && mode != 4) {
            Imgproc.equalizeHist(gray, gray);
        }
        List<float[]> found = new ArrayList<>();
        if (mode == 2 || mode == 3) {
            MatOfRect rects = new MatOfRect();
            if (mode == 2) {
                hog.detectMultiScale(gray, rects, new MatOfDouble());
            } else if (cascade != null) {
                cascade.detectMultiScale(gray, rects, 1.1, 2, 2, new Size(faceSize, faceSize), new Size());
            }
            for (Rect rect : rects.toArray()) {
                found.add(Corners(rect));
            }
            rects.release();
        } else {
            Mat mask = mode == 4 ? FireMask(width, height) : MovingMask(gray);
            if (mask != null) {
                if (dilation > 0) {
                    if (kernel == null) {
                        kernel = new Mat();
                    }
                    Imgproc.dilate(mask, mask, kernel, new Point(-1, -1), dilation);
                }
                List<MatOfPoint> contours = new ArrayList<>();
                Mat hierarchy = new Mat();
                Imgproc.findContours(mask, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
                contours.removeIf(c -> Imgproc.contourArea(c) < service.motionSensetivityOpenCV);
                contours.sort((a, b) -> Double.compare(Imgproc.contourArea(b), Imgproc.contourArea(a)));
                // settings_connectedobjects: the largest moving areas kept
                for (MatOfPoint contour : contours.subList(0, Math.min(connectedObjects, contours.size()))) {
                    found.add(mode == 1 ? Outline(contour) : Corners(Imgproc.boundingRect(contour)));
                }
                mask.release();
                hierarchy.release();
            }
        }
        gray.release();
        frameWidth = width;
        frameHeight = height;
        shapes = found;
        DrawOnOverlay();
        long now = SystemClock.elapsedRealtime();
        if (!found.isEmpty() && now - lastDetection >= detectionTimeout) {
            lastDetection = now;
            OnOpenCVDetection(found, now);
        }
    }

    /** Moving areas: this frame against the last one (Frame difference) or the running average (Background subtraction). */
    private Mat MovingMask(Mat gray) {
        Imgproc.GaussianBlur(gray, gray, new Size(blurSize, blurSize), 0);
        if (previous == null || previous.cols() != gray.cols() || previous.rows() != gray.rows()) {
            ReleaseFrames();
            previous = gray.clone();
            background = new Mat();
            gray.convertTo(background, CvType.CV_32F);
            return null;
        }
        Mat diff = new Mat();
        if (algorithm == 1) {
            Core.absdiff(gray, previous, diff);
            gray.copyTo(previous);
        } else {
            background.convertTo(previous, CvType.CV_8U);
            Core.absdiff(gray, previous, diff);
            Imgproc.accumulateWeighted(gray, background, 0.1);
        }
        Imgproc.threshold(diff, diff, 25, 255, Imgproc.THRESH_BINARY);
        return diff;
    }

    /** The last frame and the running average of the moving-area detector are let go (their native memory freed). */
    private void ReleaseFrames() {
        if (previous != null) {
            previous.release();
        }
        if (background != null) {
            background.release();
        }
        previous = background = null;
    }

    /** Fire: bright, saturated red to yellow pixels of the whole frame. */
    private Mat FireMask(int width, int height) {
        Mat yuv = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
        yuv.put(0, 0, service.bytesYUV420);
        Mat hsv = new Mat();
        Imgproc.cvtColor(yuv, hsv, Imgproc.COLOR_YUV2BGR_NV21);
        Imgproc.GaussianBlur(hsv, hsv, new Size(blurSize, blurSize), 0);
        Imgproc.cvtColor(hsv, hsv, Imgproc.COLOR_BGR2HSV);
        Mat mask = new Mat();
        Core.inRange(hsv, new Scalar(0, 100, 180), new Scalar(30, 255, 255), mask);
        yuv.release();
        hsv.release();
        return mask;
    }

    private static float[] Corners(Rect r) {
        return new float[]{r.x, r.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height, r.x, r.y + r.height};
    }

    private static float[] Outline(MatOfPoint contour) {
        Point[] points = contour.toArray();
        float[] outline = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            outline[i * 2] = (float) points[i].x;
            outline[i * 2 + 1] = (float) points[i].y;
        }
        return outline;
    }

    /**
     * A finding (at most once per listOpenCVdetectionTimeout): the frame is saved at most once per
     * listOpenCVSnapshotTimeout (with chkmotionimagecapture, the outlines on it with chkmotiondrawonimage) and a
     * recording starts.
     */
    private void OnOpenCVDetection(List<float[]> found, long now) {
        service.AppendLogDebug("DetectionModes::OpenCV mode " + mode + " found " + found.size());
        if (saveImage && now - service.mLastImageSaveTime > snapshotTimeout) {
            service.SaveLatestFrame(now, null, drawOnImage ? canvas -> Draw(canvas, found, 1, 1, false) : null);
        }
        service.StartRecordingML();
    }

    /** The outlines on the OpenCV overlay, scaled to it, mirrored when chkopencvdonotflipoverlay is off. */
    private void DrawOnOverlay() {
        View view = service.opencvOverlay;
        if (!(view instanceof OverlayView)) {
            return;
        }
        if (view != overlayWithCallback) {
            overlayWithCallback = view;
            ((OverlayView) view).addCallback(canvas -> Draw(canvas, shapes,
                    canvas.getWidth() / (float) frameWidth, canvas.getHeight() / (float) frameHeight, flipOverlay));
        }
        view.postInvalidate();
    }

    private void Draw(Canvas canvas, List<float[]> outlines, float scaleX, float scaleY, boolean flip) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        for (float[] outline : outlines) {
            Path path = new Path();
            for (int i = 0; i < outline.length; i += 2) {
                float x = (flip ? frameWidth - outline[i] : outline[i]) * scaleX, y = outline[i + 1] * scaleY;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /** One frame at a time (mProcessing) to the mode's ML Kit client; the listeners free mProcessing. */
    private void MLFrame(int width, int height) {
        if (!service.mProcessing.compareAndSet(false, true)) {
            return;
        }
        if ((mode == 11 || mode == 12) && !CustomModelReady()) {
            service.mProcessing.set(false);
            return;
        }
        service.lastMLBitmap = new YUVConvertUtil(service).yuv_nv21_2_Bitmap(service.bytesYUV420, width, height, 0);
        InputImage image = InputImage.fromBitmap(service.lastMLBitmap, service.Rotate);
        if (mode == 7) {
            poseDetector.process(image).addOnSuccessListener(new MainService$67(service))
                    .addOnFailureListener(new MainService$92(service));
        } else if (mode == 13) {
            segmenter.process(image).addOnSuccessListener(new MainService$93(service))
                    .addOnFailureListener(new MainService$66(service));
        } else {
            objectDetector.process(image).addOnSuccessListener(new ObjectDetectionResultListener(service))
                    .addOnFailureListener(new MainService$66(service));
        }
    }

    /**
     * ML birds and plants: the remote model is downloaded once (tensorLoadOnce; $16 then asks whether it is and
     * sets tensorDownloaded); once it is, its detector is built.
     */
    private boolean CustomModelReady() {
        if (!service.tensorLoadOnce || service.remoteModel == null) {
            service.tensorLoadOnce = true;
            service.tensorDownloaded = false;
            service.remoteModel = new CustomRemoteModel.Builder(new FirebaseModelSource.Builder(mode == 11 ? "birds" : "plants").build()).build();
            RemoteModelManager.getInstance().download((CustomRemoteModel) service.remoteModel, new DownloadConditions.Builder().build())
                    .addOnSuccessListener(new MainService$16(service)).addOnFailureListener(new MainService$64());
        }
        if (objectDetector == null && service.tensorDownloaded) {
            objectDetector = ObjectDetection.getClient(new CustomObjectDetectorOptions.Builder((CustomRemoteModel) service.remoteModel)
                    .setDetectorMode(ObjectDetectorOptionsBase.STREAM_MODE).enableMultipleObjects().enableClassification().build());
        }
        return objectDetector != null;
    }
}
