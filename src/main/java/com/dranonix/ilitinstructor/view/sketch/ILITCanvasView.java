/*
 * Shows a background bitmap in a custom Android view and either records freehand strokes onto it
 * or pans and zooms it, depending on whether drawing is enabled. onTouchEvent maps each touch from
 * screen to bitmap coordinates by subtracting transX/transY and dividing by zoomX/zoomY. The
 * strokes become smoothed paths committed into mBitmap through mCanvas, stored as ILITSketchObject
 * entries in sketchObjes for undo, redo and replay, and reported to the listener. Incoming sketch
 * JSON sets the tab, background, colours and sizes; downloaded images are copied into a mutable
 * bitmap on a background task before saved strokes are parsed or replayed. PanZoomCalculator holds
 * the zoom and pan and writes the transform fields that onDraw and onTouchEvent both read.
 */
package com.dranonix.ilitinstructor.view.sketch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dranonix.ilit.bitmap.ILITImageDownloader;
import com.dranonix.ilit.core.ILITColorObject;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ILITBitmapUitility;
import com.dranonix.ilit.utility.ILITGesture;
import com.dranonix.ilit.utility.ILITUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is built only through its multi-argument constructor, which needs the application, a
 * listener, an image downloader, the ImageView the downloader fills and the screen size in pixels.
 * Swipe callbacks reach it through ILITGesture.LMGCGestureListener.
 */
@SuppressLint("ViewConstructor")
public class ILITCanvasView extends View implements ILITGesture.LMGCGestureListener, CommonResponseCode {

    protected static final String TAG = "LMGCCanvasView";
    private static final float TOUCH_TOLERANCE = 4;
    private ILITInstructorApplication myApp;
    private Context context;

    /**
     * Target bitmap of all committed strokes, in bitmap coordinates. Several methods recycle it,
     * so mCanvas must be rebuilt around any replacement before touch_up can draw again.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * The stroke in progress: onDraw paints it live over mBitmap, and touch_up draws it into
     * mBitmap and then resets it.
     */
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    /**
     * Last point added to mPath; touch_move uses it as the control point of the next curve
     * segment.
     */
    private float mX, mY;
    /**
     * Points of the stroke being drawn. At each stroke start these lists are replaced rather than
     * cleared, because the finished sketch object keeps the previous lists by reference.
     */
    private ArrayList<Float> xPoints = new ArrayList<Float>();
    private ArrayList<Float> yPoints = new ArrayList<Float>();
    /**
     * Committed strokes in drawing order: undo pops the last one and DrawCompleteSketch replays
     * them all. Iteration is wrapped in synchronized blocks because a synchronized list only locks
     * single calls. setSketchObjes, loadSketchImage and HandlerExtension replace it with the
     * caller's list.
     */
    private List<ILITSketchObject> sketchObjes = Collections
            .synchronizedList(new ArrayList<ILITSketchObject>());
    /**
     * Strokes removed by undo, newest last; redo moves them back to sketchObjes.
     */
    private List<ILITSketchObject> redoSkechObjes = Collections
            .synchronizedList(new ArrayList<ILITSketchObject>());
    /**
     * Per-stroke colour strings from key "c" and size strings from key "sz".
     * ParsePointsInBackgroundTask reads them by the same index as the stroke array "p".
     */
    private JSONArray jsonColorArray = new JSONArray();
    private JSONArray jsonStrokeSizeArray = new JSONArray();
    private ILITSketchObject currentSketchObjet = null;
    private String backgroundImageUrl = null;
    /**
     * Chooses the coordinate space. Tabs 0 and 2 use a downloaded image and multiply reported
     * points by currentInSampleSize. Tab 1 uses a bundled template and divides points by
     * WIDTH_RATIO and HEIGHT_RATIO, so they are sent in the 768x1024 reference layout.
     */
    private int CurrentTabIndex = 0;
    String currentLessonItemId = null;
    private boolean isTemplet = false;
    private TextPaint instructionPaint;
    private boolean isTextTemplet = true;
    private Bitmap instructionBlackBullet = null;
    private Bitmap instructionWhiteDividerLine = null;
    private Typeface helveticaNeue = null;
    /**
     * Number of instructions used to size the text template: loadBackgroudTemplate allows 90 *
     * HEIGHT_RATIO pixels of height per instruction.
     */
    private int numberOfInstructions = 0;
    /**
     * Unscaled brush size. Paints receive currentStrokeWidth * WIDTH_RATIO; for example, 5 on a
     * 1536-pixel-wide screen (ratio 2) gives a 10-pixel line.
     */
    private float currentStrokeWidth = 5;
    /**
     * Base image for tabs 0 and 2. ReCreateCanvas copies it to wipe mBitmap back to the bare image
     * before replaying strokes on undo, redo or erase.
     */
    private Bitmap imageRef = null;
    /**
     * Caller's handler; it receives the success, failure and memory-warning codes from loading,
     * parsing and replay.
     */
    private Handler callbackHandler = null;
    private ILITImageDownloader imageFatcher;
    private ImageView imageView;

    /**
     * Selects draw mode versus pan and zoom mode; setSektchEnabled flips isPanZoom to the opposite
     * value.
     */
    private boolean isSektchEnabled = false;
    /**
     * Set by every move. Once a stroke is moving, it lets onTouchEvent skip the strict bounds
     * check; touch_up reads it to decide whether a tap needs a dot.
     */
    private boolean isTouchMove = false;
    private boolean isPanZoom = true;
    private ILITCanvasListener listener;

    private ILITColorObject currentColorObject = new ILITColorObject();
    private int currentColor;
    private boolean isInstructor = false;
    private String currentColorString;

    /**
     * Screen size divided by the 768x1024 reference layout. The ratios scale stroke widths and
     * text, and they convert tab-1 points between the screen and the reference layout.
     */
    public float WIDTH_RATIO = 1.0f;
    public float HEIGHT_RATIO = 1.0f;
    private GestureDetector gestureDetector;
    /**
     * Defaults that the constructor always overwrites with the sizes passed in.
     */
    public int SCREEN_WIDTH = 320;
    public int SCREEN_HEIGHT = 480;
    /**
     * Set when a stroke is cut for leaving the bitmap. While it is set, ACTION_UP is ignored, and
     * a move back inside the margin starts a fresh stroke.
     */
    private boolean isMoveOutSide = false;
    /**
     * Screen pixels of slack beyond the scaled bitmap edges before a moving stroke is cut.
     */
    private int sketchMargin = 50;
    /**
     * Zoom range that PanZoomCalculator clamps currentZoom to.
     */
    private float MIN_ZOOM = 1;
    private float MAX_ZOOM = 4;

    PanZoomCalculator panZoomCalculator;
    /**
     * Pan and zoom gesture state: DRAG after a touch that does not start a stroke, ZOOM after a
     * second finger lands far enough away, NONE after a finger lifts.
     */
    int mode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * start holds the previous pointer position so each move pans by its own delta only. mid is
     * the pinch centre, and oldDist is the finger distance at the previous pinch event.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * Screen transform. onDraw translates by transX/transY and then scales by zoomX/zoomY, so a
     * screen position equals trans plus bitmap position times zoom. onTouchEvent applies the
     * inverse.
     */
    private float transX = 0;
    private float transY = 0;
    private float zoomX = 1.0f;
    private float zoomY = 1.0f;
    /**
     * Display density, which converts dp sizes to pixels for the thumbnail and for the
     * fit-to-height zoom in SetSketchImage.
     */
    private float scaleFactor = 1.0f;
    /**
     * True while a second finger is down; stroke start and commit are suppressed during that time.
     */
    private boolean isMutituch = false;
    /**
     * Factor applied to points sent on tabs 0 and 2 and divided out of remote points on replay, so
     * both directions use the same image space.
     */
    private int currentInSampleSize = 1;

    public ILITCanvasView(ILITInstructorApplication myApp, Context _context, ILITCanvasListener _listener, ILITImageDownloader _imageFetcher, ImageView _imageview, int screenWidth, int screenHeight) {
        super(_context);
        this.context = _context;
        this.myApp = myApp;
        this.imageFatcher = _imageFetcher;
        this.listener = _listener;
        this.imageView = _imageview;

        SCREEN_WIDTH = screenWidth;
        SCREEN_HEIGHT = screenHeight;

        // Ratios relative to a 768x1024 reference layout
        WIDTH_RATIO = (float) SCREEN_WIDTH / 768;
        HEIGHT_RATIO = (float) SCREEN_HEIGHT / 1024;

        // Density is read once here; later density changes are not picked up.
        scaleFactor = this.getResources().getDisplayMetrics().density;

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Opaque red until setCurrentColor or colorChanged sets the real brush colour.
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(currentStrokeWidth * WIDTH_RATIO);

        helveticaNeue = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        instructionPaint = new TextPaint(Paint.DITHER_FLAG);
        instructionPaint.setAntiAlias(true);
        instructionPaint.setColor(Color.BLACK);
        instructionPaint.setStyle(Paint.Style.STROKE);
        instructionPaint.setStrokeJoin(Paint.Join.ROUND);
        instructionPaint.setStrokeCap(Paint.Cap.ROUND);
        // Instruction text is 18 reference pixels, scaled to the screen width.
        instructionPaint.setTextSize(18 * WIDTH_RATIO);
        instructionPaint.setTypeface(helveticaNeue);
        instructionPaint.setTextAlign(Paint.Align.LEFT);

        instructionBlackBullet = BitmapFactory.decodeResource(getResources(), R.drawable.bullet_session_explain);
        instructionWhiteDividerLine = BitmapFactory.decodeResource(getResources(), R.drawable.playsession_divider_line_white);

        // Created while mBitmap is still null. The calculator reads the outer mBitmap directly in
        // onPanZoomChanged, so later bitmap swaps are still used. Before layout the view size is
        // 0, so the constructor's first onPanZoomChanged sets no transform.
        panZoomCalculator = new PanZoomCalculator(this, mBitmap, Anchor.CENTER);
        // The detector gets events only when drawing is off, at the end of onTouchEvent.
        gestureDetector = new GestureDetector(context, new ILITGesture(this));
    }


    /**
     * Only calls super; onLayout is where changes to the view bounds recompute the transform.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }


    /**
     * Fills the view with grey, then draws the bitmap and the live stroke under the same
     * translate-then-scale transform. Restoring the canvas keeps that transform from affecting
     * anything drawn later.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE2DFDF);
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(zoomX, zoomY);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        if (isSektchEnabled && mPath != null && mPaint != null) {
            canvas.drawPath(mPath, mPaint);
        }
        canvas.restore();
    }

    public boolean isInstructor() {
        return isInstructor;
    }

    public void setInstructor(boolean isInstructor) {
        this.isInstructor = isInstructor;
    }

    public boolean isSektchEnabled() {
        return isSektchEnabled;
    }

    /**
     * Drawing and pan/zoom are exclusive. onTouchEvent still tracks DRAG and ZOOM modes, but the
     * calculator calls are gated on isPanZoom.
     */
    public void setSektchEnabled(boolean isSektchEnabled) {
        this.isSektchEnabled = isSektchEnabled;
        if (isSektchEnabled) {
            isPanZoom = false;
        } else {
            isPanZoom = true;
        }
    }

    public int getCurrentColor() {
        return currentColor;
    }


    public float getCurrentStrokeWidth() {
        return currentStrokeWidth;
    }


    /**
     * Lazily recreates a default colour object if the field was set to null.
     */
    public ILITColorObject getCurrentColorObject() {
        if (currentColorObject == null) {
            currentColorObject = new ILITColorObject();
        }
        return currentColorObject;
    }


    public void setCurrentColorObject(ILITColorObject currentColorObject) {
        this.currentColorObject = currentColorObject;
    }


    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }


    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }


    public List<ILITSketchObject> getRedoSkechObjes() {
        return redoSkechObjes;
    }


    public void setRedoSkechObjes(List<ILITSketchObject> redoSkechObjes) {
        this.redoSkechObjes = redoSkechObjes;
    }

    public boolean isTemplet() {
        return isTemplet;
    }

    public void setTemplet(boolean isTemplet) {
        this.isTemplet = isTemplet;
    }


    /**
     * Starts a new path at the bitmap-space point. With a null path, which is the case after
     * clearAllMemory, nothing is recorded.
     */
    private void touch_start(float x, float y) {
        if (mPath != null) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }
    }

    /**
     * Curves from the last point toward the midpoint between it and the new point, which smooths
     * the stroke. For example, with the last x at 10 and the new x at 20, the segment ends at 15,
     * with 10 as the control point.
     */
    private void touch_move(float x, float y) {
        if (mPath != null) {
            mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
            mX = x;
            mY = y;
        }
        isTouchMove = true;
    }

    /**
     * Needs mPath, mPaint and mCanvas. If any is null, nothing is committed and the path is kept.
     */
    private void touch_up(float x, float y, int color, float strokeWidth) {
        if (mPath != null && mPaint != null && mCanvas != null) {
            // Ends the path at the stored last point (mX, mY), not at the x and y arguments.
            mPath.lineTo(mX, mY);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setColor(color);
            // Rebuilds the colour object from currentColorString rather than from the color
            // argument.
            currentColorObject = ILITUtility.getColorObject(currentColorString);
            if (!isTouchMove) {
                // A tap without movement still leaves a small dot
                mPath.addRect(mX - 2, mY - 2, mX, mY, Path.Direction.CCW);
            }
            isTouchMove = false;
            // Burns the stroke into mBitmap. After the reset, onDraw stops drawing it live, and
            // the zeroed last point marks that no stroke is active.
            mCanvas.drawPath(mPath, mPaint);
            mPath.reset();
            mX = 0;
            mY = 0;
        }
    }

    /**
     * Handles drawing when isSektchEnabled is true and no second finger is down, and otherwise
     * handles DRAG and ZOOM pan/zoom. All coordinates are converted to bitmap space before use.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        float accX = x;
        float accY = y;

        // Before a stroke is moving, touches outside the scaled bitmap are rejected. For example,
        // with transX 100, bitmap width 600 and zoom 1.5, only screen x from 100 to 1000 is
        // accepted. Returning false on ACTION_DOWN makes Android stop sending the rest of that
        // gesture.
        if (mBitmap != null && isSektchEnabled && !isTouchMove) {
            if (accX < transX || accX > transX + mBitmap.getWidth() * zoomX || accY < transY || accY > transY + mBitmap.getHeight() * zoomY) {
                return result;
            }
        }

        // Converts screen to bitmap space: screen x 400 with transX 100 and zoom 1.5 gives (400 −
        // 100) / 1.5 = 200.
        x -= transX;
        y -= transY;

        x = x / zoomX;
        y = y / zoomY;

        // The stroke width is reapplied on every event, so a width change takes effect on the next
        // touch.
        if (mPaint != null) {
            mPaint.setStrokeWidth(currentStrokeWidth * WIDTH_RATIO);
        }
        if (mBitmapPaint != null) {
            mBitmapPaint.setStrokeWidth(currentStrokeWidth * WIDTH_RATIO);
        }

        // Masking the action keeps the pointer index out of the action code, so second-finger down
        // and up match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // The sketch object ID is the class ID plus the current time in milliseconds; two
                // strokes started in the same millisecond would get the same ID.
                if (isSektchEnabled && !isMutituch) {
                    isMutituch = false;
                    isMoveOutSide = false;
                    currentSketchObjet = null;
                    currentSketchObjet = new ILITSketchObject();
                    currentSketchObjet.isSelfSketch = true;
                    currentSketchObjet.setSketchID(myApp.appConstants.selectedClass.getClassID() + "_" + System.currentTimeMillis());
                    xPoints = new ArrayList<Float>();
                    yPoints = new ArrayList<Float>();
                    xPoints.add(x);
                    yPoints.add(y);
                    touch_start(x, y);
                    // Tab 1 reports points in the reference layout: x 300 with WIDTH_RATIO 2 is
                    // sent as 150.
                    if (CurrentTabIndex == 0 || CurrentTabIndex == 2) {
                        listener.onCanvasDown(x * currentInSampleSize, y * currentInSampleSize);
                    }
                    if (CurrentTabIndex == 1) {
                        listener.onCanvasDown(x / WIDTH_RATIO, y / HEIGHT_RATIO);
                    }
                    invalidate();
                } else {
                    // Raw screen coordinates are kept here because pan deltas are measured in
                    // screen pixels.
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Set before the checks below, so the move always counts as movement even if the
                // stroke is then cut or ignored.
                isTouchMove = true;

                if (isSektchEnabled && !isMutituch) {
                    // The stroke left the bitmap earlier. If the finger is back within the margin,
                    // a new stroke starts here; otherwise the move is ignored.
                    if (isMoveOutSide && mBitmap != null && isSektchEnabled && isTouchMove) {
                        if (accX >= transX - sketchMargin && accX <= transX + mBitmap.getWidth() * zoomX + sketchMargin
                                && accY >= transY - sketchMargin && accY <= transY + mBitmap.getHeight() * zoomY + sketchMargin) {
                            OnTuchDownEvent(x, y);
                        } else {
                            return result;
                        }
                    }

                    // Leaving the scaled bitmap plus the margin on either axis commits the stroke
                    // drawn so far and flags the finger as outside.
                    if (mBitmap != null && isSektchEnabled && isTouchMove) {
                        if (accX < transX - sketchMargin || accX > transX + mBitmap.getWidth() * zoomX + sketchMargin) {
                            OnTuchUPEvent(x, y);
                            isTouchMove = false;
                            isMoveOutSide = true;
                            return result;
                        }
                        if (accY < transY - sketchMargin || accY > transY + mBitmap.getHeight() * zoomY + sketchMargin) {
                            OnTuchUPEvent(x, y);
                            isTouchMove = false;
                            isMoveOutSide = true;
                            return result;
                        }
                    }
                    // The point is recorded before the path is extended, so the stored points
                    // match what is drawn.
                    if (xPoints != null) {
                        xPoints.add(x);
                        yPoints.add(y);
                    }

                    touch_move(x, y);
                    if (CurrentTabIndex == 0 || CurrentTabIndex == 2) {
                        listener.onCanvasMove(x * currentInSampleSize, y * currentInSampleSize);
                    }
                    if (CurrentTabIndex == 1) {
                        listener.onCanvasMove(x / WIDTH_RATIO, y / HEIGHT_RATIO);
                    }
                    invalidate();
                } else {
                    // Pans by the difference from the previous event and then moves start to the
                    // current position; without that update each move would re-apply the whole
                    // drag distance.
                    if (mode == DRAG) {

                        if (event != null && start != null) {
                            if (panZoomCalculator != null && isPanZoom) {
                                panZoomCalculator.doPan(event.getX() - start.x, event.getY() - start.y);
                            }
                            start.set(event.getX(), event.getY());
                        }
                    } else if (mode == ZOOM) {

                        // The scale is the ratio of consecutive finger distances, so doZoom
                        // compounds it step by step: a spread from 200 to 220 pixels zooms by 1.1.
                        // Distances of 10 pixels or less are ignored.
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            float scale = newDist / oldDist;
                            oldDist = newDist;

                            if (panZoomCalculator != null && isPanZoom) {
                                panZoomCalculator.doZoom(scale, mid);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // A finger lifted outside the bitmap has already had its stroke committed when it
                // left, so this up event is dropped.
                if (!isMoveOutSide) {
                    OnTuchUPEvent(x, y);
                } else {
                    return result;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch centre is computed once, when the second finger lands, and reused for
                // the whole pinch. The fingers must be more than 10 pixels apart for ZOOM to
                // start.
                isMutituch = true;
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                isMutituch = false;

                // Reports the final zoom and centre when a pinch ends. Any lifted finger ends both
                // pan and zoom.
                if (mode == ZOOM) {
                    if (listener != null) {
                        listener.OnZoomUP(panZoomCalculator.currentZoom, mid.x, mid.y);
                    }

                }
                mode = NONE;
                break;
        }

        // In draw mode every event is consumed; otherwise the gesture detector decides, so swipes
        // work only while drawing is off.
        if (!isSektchEnabled) {
            result = gestureDetector.onTouchEvent(event);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Starts a new stroke when the finger comes back within the margin. It repeats the ACTION_DOWN
     * setup but skips that case's multi-touch check, and it does not record the pan start.
     */
    private void OnTuchDownEvent(float x, float y) {
        isMoveOutSide = false;
        currentSketchObjet = null;
        currentSketchObjet = new ILITSketchObject();
        currentSketchObjet.isSelfSketch = true;
        currentSketchObjet.setSketchID(myApp.appConstants.selectedClass.getClassID() + "_" + System.currentTimeMillis());
        xPoints = new ArrayList<Float>();
        yPoints = new ArrayList<Float>();
        xPoints.add(x);
        yPoints.add(y);
        touch_start(x, y);
        if (CurrentTabIndex == 0 || CurrentTabIndex == 2) {
            listener.onCanvasDown(x * currentInSampleSize, y * currentInSampleSize);
        }
        if (CurrentTabIndex == 1) {
            listener.onCanvasDown(x / WIDTH_RATIO, y / HEIGHT_RATIO);
        }
        invalidate();
    }

    /**
     * Commits the current stroke. The point lists, colour and unscaled width are stored in the
     * sketch object before it is appended to sketchObjes, and only then is the path drawn into the
     * bitmap. Nothing happens while a second finger is down. If no sketch object exists, the path
     * is still drawn but not stored.
     */
    private void OnTuchUPEvent(float x, float y) {
        if (isSektchEnabled && !isMutituch) {
            if (xPoints != null && sketchObjes != null && currentSketchObjet != null) {
                xPoints.add(x);
                yPoints.add(y);
                currentSketchObjet.setxPoints(xPoints);
                currentSketchObjet.setyPoints(yPoints);
                currentSketchObjet.setSketchColor(currentColor);
                currentSketchObjet.setColorString(currentColorString);
                currentSketchObjet.setStrokeWidth(currentStrokeWidth);
                synchronized (sketchObjes) {
                    sketchObjes.add(currentSketchObjet);
                }
                isTouchMove = false;
            }
            touch_up(x, y, currentColor, currentStrokeWidth * WIDTH_RATIO);
            if (CurrentTabIndex == 0 || CurrentTabIndex == 2) {
                listener.onCanvasUp(x * currentInSampleSize, y * currentInSampleSize);
            }
            if (CurrentTabIndex == 1) {
                listener.onCanvasUp(x / WIDTH_RATIO, y / HEIGHT_RATIO);
            }
            invalidate();
        }
    }


    /**
     * Changes only the paint. Strokes saved by OnTuchUPEvent take their colour from currentColor,
     * which setCurrentColor updates.
     */
    public void colorChanged(int color) {
        mPaint.setColor(color);
    }

    /**
     * Applies only on tab 1, the only tab that loads a text template.
     */
    public void changeInstructionTextColor(int color) {
        if (CurrentTabIndex == 1 && instructionPaint != null) {
            instructionPaint.setColor(color);
        }
    }

    /**
     * Non-numeric input is printed and leaves the width unchanged. The listener gets the width
     * truncated to an int, so "7.5" is reported as 7.
     */
    public void strokeWidthChanged(String value) {
        try {
            currentStrokeWidth = Float.parseFloat(value);
            mPaint.setStrokeWidth(currentStrokeWidth * WIDTH_RATIO);
            if (listener != null) {
                listener.OnBrushSizeChanged((int) currentStrokeWidth);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the sketch under key "d": ti (tab), optional eid, bi (background), it, c and sz
     * (per-stroke colours and sizes), optional cc (current colour) and cs (current size). A
     * missing required key throws, and everything assigned before it stays set. On tabs 0 and 2
     * the strokes are parsed only after the image copy finishes; on tab 1 the template loads
     * synchronously and parsing starts right away.
     */
    @SuppressLint("HandlerLeak")
    public void parseCompleteSketchObject(JSONObject obj, final Handler callbackHandler) {
        try {
            this.callbackHandler = callbackHandler;
            JSONObject pointsObj = obj.getJSONObject("d");
            if (pointsObj != null) {
                CurrentTabIndex = pointsObj.getInt("ti");
                if (pointsObj.has("eid")) {
                    currentLessonItemId = pointsObj.getString("eid");
                }
                backgroundImageUrl = pointsObj.getString("bi");
                isTemplet = pointsObj.getBoolean("it");
                jsonColorArray = pointsObj.getJSONArray("c");
                jsonStrokeSizeArray = pointsObj.getJSONArray("sz");
                ILITColorObject colorObj = new ILITColorObject();
                if (pointsObj.has("cc")) {
                    colorObj = ILITUtility.getColorObject(pointsObj.getString("cc"));
                }
                currentColorObject = colorObj;
                // setCurrentColor already sets currentColor and currentColorString and notifies
                // the listener; the next lines set them again to the same values.
                setCurrentColor(colorObj);
                currentColor = colorObj.getColor();
                currentColorString = colorObj.getColorStr();
                strokeWidthChanged(pointsObj.getString("cs"));
                colorChanged(currentColor);

                if (backgroundImageUrl != null && (CurrentTabIndex == 0 || CurrentTabIndex == 2)) {
                    // The downloader reports through this handler; success hands over the decoded
                    // bitmap in msg.obj.
                    imageFatcher.loadImage(backgroundImageUrl, imageView, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // 200: image loaded, 303: out of memory, anything else: failure (202)
                            switch (msg.what) {
                                case SUCESS_MESSAGE:
                                    // The old bitmaps are dropped before the new image is taken.
                                    recycleRefBitmap();
                                    recycleBitmap();
                                    imageRef = (Bitmap) msg.obj;
                                    if (imageRef != null) {
                                        // The copy yields the mutable bitmap that mCanvas needs.
                                        // The HandlerExtension constructor swaps sketchObjes for a
                                        // fresh empty list at once, so the strokes parsed after
                                        // the copy fill an empty list.
                                        new AsynCopyBitmap(imageRef, new HandlerExtension(pointsObj, callbackHandler, new ArrayList<ILITSketchObject>())).execute();
                                    } else {
                                        ILITUtility.log(TAG, "imageRef null");
                                    }
                                    break;
                                case MEMORY_WARING_MESSAGE:
                                    OnMemoryWarning();
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(FAILED_MESSAGE);
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
                }

                // Pan and zoom are reset for the new sketch, but only while pan/zoom mode is on.
                if (panZoomCalculator != null && isPanZoom) {
                    panZoomCalculator.reset();
                }
                // Tab 1 loads the template before parsing so that parsed strokes are drawn onto
                // the new bitmap.
                if (CurrentTabIndex == 1 && backgroundImageUrl != null) {
                    getBgImage(backgroundImageUrl);
                }
                if (CurrentTabIndex == 1) {
                    parsePointObj(pointsObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null object is ignored; otherwise the brush, the stored colour fields and the listener are
     * all updated together.
     */
    public void setCurrentColor(ILITColorObject object) {
        if (object != null) {
            currentColorObject = object;
            currentColor = object.getColor();
            currentColorString = object.getColorStr();
            mPaint.setColor(currentColor);
            if (listener != null) {
                listener.OnColorChanged(object.getColorName(), currentColor);
            }
        }
    }

    /**
     * Replaces the stroke list and then rebuilds the canvas (source 7) so that only these strokes
     * appear.
     */
    public void setSketchObjes(List<ILITSketchObject> _sketchObjes) {
        if (_sketchObjes != null) {
            sketchObjes = _sketchObjes;
            DrawCompleteSketch(7);
            invalidate();
        }
    }

    /**
     * Source 8 draws the given strokes over the current bitmap without rebuilding it.
     */
    public void setExplainSketchObjes(List<ILITSketchObject> _sketchObjes) {
        if (_sketchObjes != null) {
            sketchObjes = _sketchObjes;
            DrawCompleteSketch(8);
            invalidate();
        }
    }

    /**
     * Returns the view to a blank tab-0 state with no pan or zoom. mBitmap is null afterwards, so
     * onDraw shows only the grey fill until a new image or template is loaded.
     */
    public void resetAllData(String itemId) {
        if (sketchObjes != null) {
            sketchObjes.clear();
        }
        if (redoSkechObjes != null) {
            redoSkechObjes.clear();
        }
        recycleRefBitmap();
        recycleBitmap();
        currentLessonItemId = itemId;
        CurrentTabIndex = 0;
        isPanZoom = true;
        isSektchEnabled = false;
        if (panZoomCalculator != null) {
            panZoomCalculator.currentZoom = 1;
            panZoomCalculator.currentPan = new PointF(0, 0);
        }
        transX = 0;
        transY = 0;
        zoomX = 1.0f;
        zoomY = 1.0f;
        invalidate();
    }


    public List<ILITSketchObject> getSketchObjes() {
        return sketchObjes;
    }

    /**
     * Source 6 rebuilds the canvas from the base image or template, and the now empty list adds
     * nothing.
     */
    public void eraseAllScribble() {
        if (sketchObjes != null) {
            sketchObjes.clear();
        }
        if (redoSkechObjes != null) {
            redoSkechObjes.clear();
        }
        DrawCompleteSketch(6);
        invalidate();
    }

    /**
     * Adopts the caller's list and forces tab 0. Once the copy is done, HandlerExtension replays
     * the list with source 5, drawing onto the fresh copy without a second rebuild.
     */
    @SuppressLint("HandlerLeak")
    public void loadSketchImage(String imageUrl, ILITImageDownloader imageFatcher, ImageView imageView, final Handler callbackHandler, List<ILITSketchObject> _sketchObjes) {
        ILITUtility.log(TAG, "loadSketchImage " + imageUrl);
        this.callbackHandler = callbackHandler;
        backgroundImageUrl = imageUrl;
        sketchObjes = _sketchObjes;
        CurrentTabIndex = 0;
        imageFatcher.loadImage(backgroundImageUrl, imageView, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCESS_MESSAGE:
                        recycleRefBitmap();
                        recycleBitmap();
                        imageRef = (Bitmap) msg.obj;
                        if (imageRef != null) {
                            ILITUtility.log(TAG, "imageRef " + imageRef);
                            new AsynCopyBitmap(imageRef, new HandlerExtension(null, callbackHandler, sketchObjes)).execute();
                        } else {
                            ILITUtility.log(TAG, "imageRef null");
                        }
                        break;
                    case MEMORY_WARING_MESSAGE:
                        OnMemoryWarning();
                        break;
                    default:
                        callbackHandler.sendEmptyMessage(FAILED_MESSAGE);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Does what loadSketchImage does, but with a bitmap the caller already has, then zooms so the
     * image height fits the screen.
     */
    public void SetSketchImage(Bitmap bitmap, String imageUrl, ILITImageDownloader imageFatcher,
                               ImageView imageView, final Handler callbackHandler, List<ILITSketchObject> _sketchObjes, int extraMargin) {
        ILITUtility.log(TAG, "loadSketchImage " + imageUrl);
        this.callbackHandler = callbackHandler;
        backgroundImageUrl = imageUrl;
        sketchObjes = _sketchObjes;
        CurrentTabIndex = 0;

        recycleRefBitmap();
        recycleBitmap();
        imageRef = bitmap;
        if (imageRef != null) {
            ILITUtility.log(TAG, "imageRef " + imageRef);
            new AsynCopyBitmap(imageRef, new HandlerExtension(null, callbackHandler, sketchObjes)).execute();
        } else {
            ILITUtility.log(TAG, "imageRef null");
        }
        // For example, with SCREEN_HEIGHT 1024, extraMargin 100, density 2 and an image 600 pixels
        // high: (1024 − 100 − 24) / 600 = 1.5.
        float tobeZoomed = (SCREEN_HEIGHT - extraMargin - (12 * scaleFactor)) / bitmap.getHeight();
        // doZoom multiplies the current zoom and clamps it to the range 1 to 4. mBitmap is null
        // here until the copy arrives, so the transform is recomputed when HandlerExtension calls
        // onPanZoomChanged.
        panZoomCalculator.doZoom(tobeZoomed, mid);
    }

    /**
     * Parses on a background thread; drawing and callbacks happen in onPostExecute.
     */
    public void parsePointObj(JSONObject obj) {
        if (obj != null) {
            new ParsePointsInBackgroundTask(obj).execute();
        }
    }

    /**
     * Turns the "p" array into sketch objects. Each element is one stroke, given as an array of
     * [x, y] pairs; pairs with fewer than two values are skipped.
     */
    private class ParsePointsInBackgroundTask extends AsyncTask<Void, Void, String> {

        JSONObject obj;
        // The last colour and size given: onPostExecute hands them to the paint and the listener
        // on the UI thread.
        Integer lastColor;
        /**
         * Stays null unless some stroke has a size entry, in which case it holds the last one.
         */
        String lastSize;
        float strokeWidth = currentStrokeWidth;

        public ParsePointsInBackgroundTask(JSONObject _obj) {
            this.obj = _obj;
        }

        /**
         * Colour starts as black and width starts as currentStrokeWidth. A stroke with no entry at
         * its index in "c" or "sz" keeps the previous stroke's values: with 2 colours and 3
         * strokes, the third stroke uses the second colour. Any parse error stops the loop, but
         * strokes added before it are kept.
         */
        protected String doInBackground(Void... params) {

            try {
                JSONArray jsonArray = obj.getJSONArray("p");
                int length = jsonArray.length();
                int color = ILITUtility.getColor("Black");
                for (int i = 0; i < length; i++) {
                    ILITSketchObject sketchObj = new ILITSketchObject();
                    ArrayList<Float> _xPoints = new ArrayList<Float>();
                    ArrayList<Float> _yPoints = new ArrayList<Float>();
                    // Each element must be a JSON array; anything else throws ClassCastException,
                    // which the generic catch logs.
                    JSONArray pointsArray = (JSONArray) jsonArray.get(i);
                    for (int j = 0; j < pointsArray.length(); j++) {
                        JSONArray point = (JSONArray) pointsArray.get(j);
                        if (point instanceof JSONArray) {
                            if (point.length() > 1) {
                                _xPoints.add((float) point.getDouble(0));
                                _yPoints.add((float) point.getDouble(1));
                            }
                        }
                    }
                    if (i < jsonColorArray.length()) {
                        String colorString = jsonColorArray.getString(i);
                        sketchObj.setColorString(colorString);
                        ILITColorObject colorObj = ILITUtility.getColorObject(colorString);
                        color = colorObj.getColor();
                        jsonColorArray.length();
                        lastColor = color;
                    }
                    if (i < jsonStrokeSizeArray.length()) {
                        strokeWidth = Float.parseFloat(lastSize = jsonStrokeSizeArray.getString(i));
                    }
                    sketchObj.setxPoints(_xPoints);
                    sketchObj.setyPoints(_yPoints);
                    sketchObj.setSketchColor(color);
                    sketchObj.setStrokeWidth(strokeWidth);
                    // Objects are appended from the background thread under the list lock. They
                    // are not self sketches, so replay scales them for the tab.
                    synchronized (sketchObjes) {
                        sketchObjes.add(sketchObj);
                    }
                }
            } catch (JSONException e) {
                ILITUtility.log(TAG, "JSONException " + e);
            } catch (Exception e) {
                ILITUtility.log(TAG, "Exception " + e);
            }
            return "";
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread. It applies the last parsed colour and size to the brush, then
         * draws the strokes over the current bitmap with source 8. Success is sent here only on
         * tab 1; on tabs 0 and 2, HandlerExtension has already sent it.
         */
        protected void onPostExecute(String result) {
            if (lastColor != null) {
                colorChanged(lastColor);
            }
            if (lastSize != null) {
                strokeWidthChanged(lastSize);
            }
            DrawCompleteSketch(8);
            if (callbackHandler != null && CurrentTabIndex == 1) {
                callbackHandler.sendEmptyMessage(SUCESS_MESSAGE);
            }
            super.onPostExecute(result);
        }

    }


    // Redraws all sketches; sources 6 (erase all) and 7 (redraw, undo, redo) rebuild the canvas first
    private void DrawCompleteSketch(int from) {
        // Sources 5 and 8 draw over whatever is already in mBitmap.
        if (from == 6 || from == 7) {
            ReCreateCanvas();
        }
        boolean isFirst = true;
        if (sketchObjes != null && sketchObjes.size() > 0) {
            synchronized (sketchObjes) {
                for (ILITSketchObject sketchObj : sketchObjes) {
                    CreateSketch(sketchObj, isFirst);
                    isFirst = false;
                }
            }
        }
        invalidate();
    }


    /**
     * Replays a stroke through touch_start, touch_move and touch_up, so it renders like live
     * drawing. Remote tab-1 points are scaled by the ratios, remote tab 0 and 2 points are divided
     * by currentInSampleSize, and self sketches are already in bitmap space. For example, on tab 1
     * on a 1536x2048 screen, (384, 512) becomes (768, 1024).
     */
    private void CreateSketch(ILITSketchObject sketchObj, boolean isFirst) {
        if (sketchObj != null) {
            float x = 0;
            float y = 0;
            ArrayList<Float> xPointList = sketchObj.getxPoints();
            ArrayList<Float> yPointList = sketchObj.getyPoints();
            int size = xPointList.size();
            ILITUtility.log(TAG, "color createSketch  " + size);
            for (int i = 0; i < size; i++) {
                if (xPointList.get(i) != x) {
                    yPointList.get(i).floatValue();
                }
                try {
                    x = 0;
                    y = 0;

                    if (CurrentTabIndex == 1 && !sketchObj.isSelfSketch) {
                        x = xPointList.get(i) * WIDTH_RATIO;
                        y = yPointList.get(i) * HEIGHT_RATIO;
                    }

                    if ((CurrentTabIndex == 0 || CurrentTabIndex == 2) && !sketchObj.isSelfSketch) {
                        x = (xPointList.get(i) / currentInSampleSize);
                        y = (yPointList.get(i) / currentInSampleSize);
                    }

                    if (sketchObj.isSelfSketch) {
                        x = xPointList.get(i);
                        y = yPointList.get(i);
                    }

                    // The first point opens the path and the last point commits it, using the
                    // width scaled like live strokes. When isInstructor is true, each committed
                    // stroke sends a success message.
                    if (i == 0) {
                        touch_start(x, y);
                    } else if (i == xPointList.size() - 1) {
                        touch_up(x, y, sketchObj.getSketchColor(), sketchObj.getStrokeWidth() * WIDTH_RATIO);
                        if (callbackHandler != null && isInstructor) {
                            callbackHandler.sendEmptyMessage(SUCESS_MESSAGE);
                        }
                    } else {
                        touch_move(x, y);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Works out a drawable name from the backgroundImageUrl field, which every shown caller also
     * passes as imageUrl. The extension is cut off, and names starting with "2" or "5" map to
     * fixed template names. A URL without a dot makes substring throw; the exception is logged and
     * no template is loaded.
     */
    private void getBgImage(String imageUrl) {
        try {
            isPanZoom = true;
            String imageName = backgroundImageUrl.substring(0, backgroundImageUrl.lastIndexOf("."));
            if (backgroundImageUrl.startsWith("2")) {
                imageName = "two_column";
            }
            if (backgroundImageUrl.startsWith("5")) {
                imageName = "five_rows";
            }
            // Only this template is a text template, and it keeps pan/zoom on; every other
            // template turns pan/zoom off.
            if (imageName.equalsIgnoreCase("session_explain_scribblebg")) {
                int color = ILITUtility.getColor("Black");
                changeInstructionTextColor(color);
                isTextTemplet = true;
                if (instructionBlackBullet == null) {
                    instructionBlackBullet = null;
                    instructionBlackBullet = BitmapFactory.decodeResource(getResources(), R.drawable.bullet_session_explain);
                }
                if (instructionWhiteDividerLine == null) {
                    instructionWhiteDividerLine = null;
                    instructionWhiteDividerLine = BitmapFactory.decodeResource(getResources(), R.drawable.playsession_divider_line_white);
                }
            } else {
                isTextTemplet = false;
                isPanZoom = false;
            }
            loadBackgroudTemplate(imageName, isTextTemplet);
        } catch (OutOfMemoryError e) {
            OnMemoryWarning();
        } catch (Exception e) {
            Log.e("", "Failure to get drawable id.", e);
        }
    }


    /**
     * Looks the template up by drawable field name through reflection. An unknown name throws
     * NoSuchFieldException before recycleBitmap runs, so the previous bitmap stays.
     */
    private void loadBackgroudTemplate(String templetName, boolean isTextTemplet) {
        try {
            // The template is looked up by resource name
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(templetName);

            int drawableId = field.getInt(null);
            recycleBitmap();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            mBitmap = BitmapFactory.decodeResource(getResources(), drawableId, options);

            // Text templates are stretched to the screen width. For example, at ratio 1 with
            // 768x1024 and 0 instructions, 0 < 1024, so the bitmap becomes 768x1224; with 20
            // instructions, 1800 ≥ 1024, so the height is 1800.
            if (isTextTemplet && numberOfInstructions >= 0) {
                if ((numberOfInstructions * 90 * HEIGHT_RATIO) < SCREEN_HEIGHT) {
                    Bitmap bimap = Bitmap.createScaledBitmap(mBitmap, SCREEN_WIDTH, SCREEN_HEIGHT + (int) (200 * HEIGHT_RATIO), true);
                    recycleBitmap();
                    mBitmap = bimap;
                } else {
                    Bitmap bimap = Bitmap.createScaledBitmap(mBitmap, SCREEN_WIDTH, (int) (numberOfInstructions * 90 * HEIGHT_RATIO), true);
                    recycleBitmap();
                    mBitmap = bimap;
                }
            }
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT,
                        Bitmap.Config.ARGB_8888);
            } else {
                // Other decoded templates are scaled to the screen width and to the screen height
                // less 50 reference pixels.
                if (!isTextTemplet && !mBitmap.isMutable()) {
                    Bitmap bimap = Bitmap.createScaledBitmap(mBitmap, SCREEN_WIDTH, SCREEN_HEIGHT - (int) (50 * HEIGHT_RATIO), true);
                    recycleBitmap();
                    mBitmap = bimap;
                }
            }
            // A fresh canvas is required because the bitmap has just been replaced.
            mCanvas = null;
            mCanvas = new Canvas(mBitmap);
            invalidate();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            OnMemoryWarning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the drawing surface to the bare background before a full replay: tab 1 reloads the
     * template, and tabs 0 and 2 copy the base image into a new mutable bitmap. If imageRef is
     * null, the current bitmap and its strokes stay and only the canvas is recreated.
     */
    private void ReCreateCanvas() {
        ILITUtility.log(TAG, "ReCreateCanvas ");
        try {
            if (CurrentTabIndex == 1) {
                getBgImage(backgroundImageUrl);
            } else {
                if (imageRef != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                    mBitmap = imageRef.copy(imageRef.getConfig(), true);
                }
                mCanvas = new Canvas(mBitmap);
                invalidate();
            }
        } catch (OutOfMemoryError e) {
            ILITUtility.log("ReCreateCanvas ", "OutOfMemoryError " + e);
            OnMemoryWarning();
        } catch (Exception e) {
            ILITUtility.log("ReCreateCanvas ", "Exception " + e);
            recycleBitmap();
            recycleRefBitmap();
        }
    }

    /**
     * Scales the current bitmap to a thumbnail. On a 1536-pixel-wide screen (ratio 2), 236 is
     * capped to 118; on a 384-pixel-wide screen (ratio 0.5), the width is 59. Returns null if
     * scaling fails.
     */
    public Bitmap getCanvasBitmap() {
        Bitmap export_bmp = null;
        try {

            // Thumbnail size is capped at 118x148
            float destWidth = (118 * WIDTH_RATIO);
            float destHeight = (148 * HEIGHT_RATIO);
            int imageWidth = (int) destWidth;
            int imageHeight = (int) destHeight;
            if (imageWidth > 118) {
                imageWidth = 118;
            }
            if (imageHeight > 148) {
                imageHeight = 148;
            }
            export_bmp = Bitmap.createScaledBitmap(mBitmap, imageWidth, imageHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            OnMemoryWarning();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return export_bmp;
    }

    /**
     * Hands the bitmap and the screen size to ILITBitmapUitility. Returns null if that throws or
     * runs out of memory.
     */
    public Bitmap getCanvasFullSizeBitmap() {
        Bitmap export_bmp = null;
        try {
            int imageWidth = SCREEN_WIDTH;
            int imageHeight = SCREEN_HEIGHT;
            export_bmp = ILITBitmapUitility.decodeSampleBitmapFromData(mBitmap, imageWidth, imageHeight);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return export_bmp;
    }

    /**
     * The 168x148 dp size becomes pixels through the density: 336x296 at density 2. Returns null
     * on failure.
     */
    public Bitmap getCanvasThumbnailBitmap() {
        Bitmap export_bmp = null;
        try {
            int imageWidth = (int) (168 * scaleFactor);
            int imageHeight = (int) (148 * scaleFactor);
            export_bmp = ILITBitmapUitility.decodeSampleBitmapFromData(mBitmap, imageWidth, imageHeight);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return export_bmp;
    }

    /**
     * mCanvas is not cleared here. Any caller that recycles must build a new canvas before strokes
     * are committed again.
     */
    private void recycleBitmap() {
        try {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Drops the reference without calling recycle on the pixels.
     */
    private void recycleRefBitmap() {
        if (imageRef != null) {
            if (!imageRef.isRecycled()) {
                imageRef = null;
            }

        }
    }

    /**
     * Unlike strokeWidthChanged, this does not notify the listener.
     */
    public void setCurrentStrokeWidth(float currentStrokeWidth) {
        this.currentStrokeWidth = currentStrokeWidth;
        mPaint.setStrokeWidth(currentStrokeWidth * WIDTH_RATIO);
    }

    /**
     * Undo is available while any committed stroke remains.
     */
    public boolean getStateUndo() {
        return sketchObjes.size() > 0 ? true : false;
    }


    public boolean getStateRedo() {
        return redoSkechObjes.size() > 0 ? true : false;
    }


    /**
     * Moves the newest stroke to the redo list, rebuilds the background and replays the rest. The
     * return value is whether strokes remain: undoing the only stroke returns false even though it
     * was undone.
     */
    public boolean undoSketch() {

        boolean retBool = false;
        try {
            if (sketchObjes != null && sketchObjes.size() > 0) {
                ILITSketchObject sketchObj = sketchObjes.get(sketchObjes.size() - 1);
                synchronized (sketchObjes) {
                    sketchObjes.remove(sketchObj);
                }
                synchronized (redoSkechObjes) {
                    redoSkechObjes.add(sketchObj);
                }
                retBool = sketchObjes.size() >= 1 ? true : false;
                DrawCompleteSketch(7);
            }
        } catch (Exception e) {
            ILITUtility.log("undoSketch ", "undoSketch " + e);
            retBool = false;
        }
        return retBool;
    }

    /**
     * Moves the newest undone stroke back and replays everything. The return value is whether more
     * redo steps remain.
     */
    public boolean redoSketch() {
        boolean retBool = false;
        try {
            if (redoSkechObjes != null && redoSkechObjes.size() > 0) {
                ILITSketchObject sketchObj = redoSkechObjes.get(redoSkechObjes.size() - 1);
                synchronized (redoSkechObjes) {
                    redoSkechObjes.remove(sketchObj);
                }

                synchronized (sketchObjes) {
                    sketchObjes.add(sketchObj);
                }
                retBool = redoSkechObjes.size() >= 1 ? true : false;
                DrawCompleteSketch(7);
            }
        } catch (Exception e) {
            ILITUtility.log("redoSketch ", "redoSketch " + e);
            retBool = false;
        }
        return retBool;
    }


    /**
     * Counts committed strokes, or returns 0 if xPoints is null.
     */
    public int getSketchCount() {
        int count = 0;
        if (xPoints != null) {
            count = sketchObjes.size();
        }
        return count;
    }

    /**
     * Callbacks to the host. Point events use the shared coordinate space of the current tab, and
     * OnZoomUP reports the calculator zoom and the pinch centre.
     */
    public interface ILITCanvasListener {
        void OnColorChanged(String colorname, int color);

        void OnBrushSizeChanged(int size);

        void onCanvasDown(float x, float y);

        void onCanvasMove(float x, float y);

        void onCanvasUp(float x, float y);

        void OnCanvasSwipeRight();

        void OnCanvasSwipeLeft();

        void OnZoomUP(float zoom, float x, float y);
    }

    /**
     * Receives the result of AsynCopyBitmap on the thread that created it, then installs the
     * bitmap and continues with parsing or replay.
     */
    private final class HandlerExtension extends Handler {
        private final JSONObject pointsObj;
        private final Handler callbackHandler;

        /**
         * The constructor replaces the outer sketchObjes with the given list at once, before any
         * message arrives.
         */
        @SuppressLint("HandlerLeak")
        private HandlerExtension(JSONObject pointsObj, Handler callbackHandler, List<ILITSketchObject> _sketchObjes) {
            this.pointsObj = pointsObj;
            this.callbackHandler = callbackHandler;
            sketchObjes = _sketchObjes;
        }

        /**
         * The copy task first sends FAILED_MESSAGE and then still posts SUCESS_MESSAGE with a null
         * bitmap; the null check makes the second message a no-op.
         */
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SUCESS_MESSAGE:
                    if (CurrentTabIndex == 0 || CurrentTabIndex == 2) {

                        mBitmap = (Bitmap) msg.obj;
                        if (mBitmap != null)
                            try {
                                // A canvas can wrap only a mutable bitmap; the copy from
                                // createBitmap is mutable.
                                if (mBitmap != null && mBitmap.isMutable()) {
                                    mCanvas = null;
                                    mCanvas = new Canvas(mBitmap);
                                    if (callbackHandler != null) {
                                        callbackHandler.sendEmptyMessage(SUCESS_MESSAGE);
                                    }
                                    // The transform is recomputed because its centring and fit
                                    // depend on the new bitmap's size.
                                    if (panZoomCalculator != null) {
                                        if ((CurrentTabIndex == 0 || CurrentTabIndex == 2) && isPanZoom) {
                                            panZoomCalculator.onPanZoomChanged();
                                        }
                                    }
                                    // Pending JSON strokes are parsed first. Otherwise an existing
                                    // list is replayed with source 5, straight onto the fresh
                                    // copy.
                                    if (pointsObj != null) {
                                        parsePointObj(pointsObj);
                                    }
                                    if (sketchObjes != null && sketchObjes.size() > 0) {
                                        DrawCompleteSketch(5);
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                OnMemoryWarning();
                            } catch (Exception e) {
                                e.printStackTrace();
                                callbackHandler.sendEmptyMessage(FAILED_MESSAGE);
                            }
                    }
                    break;
                // Failures are forwarded to the caller's handler.
                case FAILED_MESSAGE:
                    callbackHandler.sendEmptyMessage(FAILED_MESSAGE);
                    break;
                case MEMORY_WARING_MESSAGE:
                    OnMemoryWarning();
                    break;
            }
        }
    }

    /**
     * Anchor modes for PanZoomCalculator: CENTER clamps the pan symmetrically, and TOPLEFT keeps
     * the content's top-left edge from moving into view.
     */
    public static class Anchor {
        public static final int CENTER = 0;
        public static final int TOPLEFT = 1;
    }

    // Copies the bitmap through a memory-mapped temp file to keep heap usage low
    private class AsynCopyBitmap extends AsyncTask<Void, Void, Bitmap> {
        Bitmap imgIn;
        Handler handler;

        public AsynCopyBitmap(Bitmap imageRef, Handler _handler) {
            this.imgIn = imageRef;
            this.handler = _handler;
        }

        /**
         * Writes the pixels into a memory-mapped temp file of rowBytes × height bytes, then reads
         * them into a new bitmap of the same size and config. For example, 1000x800 in ARGB_8888
         * maps 4000 × 800 = 3,200,000 bytes.
         */
        protected Bitmap doInBackground(Void... params) {
            Bitmap out = null;
            File file = null;
            RandomAccessFile ras = null;
            try {
                if (imgIn != null) {
                    // The temp file has a fixed name under the app location and is deleted in
                    // finally.
                    file = new File(myApp.appConstants.location + File.separator + "temp.tmp");
                    ras = new RandomAccessFile(file, "rw");
                    int imgWidth = imgIn.getWidth();
                    int imgHeight = imgIn.getHeight();
                    Bitmap.Config config = imgIn.getConfig();
                    FileChannel fc = ras.getChannel();
                    MappedByteBuffer mappedBuffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * imgHeight);
                    imgIn.copyPixelsToBuffer(mappedBuffer);
                    System.gc();
                    ILITUtility.log("TAG", "bitmap  " + config + "  " + imgWidth);
                    out = Bitmap.createBitmap(imgWidth, imgHeight, config);
                    // copyPixelsToBuffer moves the buffer position past the written bytes, so it
                    // must be rewound before the pixels are read back.
                    mappedBuffer.position(0);
                    out.copyPixelsFromBuffer(mappedBuffer);
                } else {
                    ILITUtility.log("TAG", "bitmap null " + imgIn);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.obtainMessage(FAILED_MESSAGE).sendToTarget();

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                OnMemoryWarning();
            } catch (IOException e) {
                e.printStackTrace();
                handler.obtainMessage(FAILED_MESSAGE).sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(FAILED_MESSAGE).sendToTarget();
            } finally {
                // Closing the file closes its channel too.
                try {
                    if (ras != null) ras.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) file.delete();
            }
            return out;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Always posts success, carrying null when the copy failed; HandlerExtension's null check
         * handles that case.
         */
        protected void onPostExecute(Bitmap result) {
            handler.obtainMessage(SUCESS_MESSAGE, result).sendToTarget();
            super.onPostExecute(result);
        }

    }

    /**
     * Releases both bitmaps and tells the caller's handler that memory ran out.
     */
    private void OnMemoryWarning() {
        recycleRefBitmap();
        recycleBitmap();
        if (imageRef != null) {
            imageRef.recycle();
        }
        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(MEMORY_WARING_MESSAGE);
        }
    }

    /**
     * Final teardown. Afterwards mPaint, mPath and panZoomCalculator are null, so methods that
     * call mPaint without a null check, such as colorChanged or setCurrentColor, must not be
     * called again.
     */
    public void clearAllMemory() {
        recycleBitmap();
        currentSketchObjet = null;
        instructionWhiteDividerLine = null;

        mCanvas = null;
        mPaint = null;
        mPath = null;
        mBitmapPaint = null;

        instructionPaint = null;

        if (imageRef != null) {
            imageRef.isRecycled();
            imageRef = null;
        }
        jsonColorArray = null;
        jsonStrokeSizeArray = null;

        if (redoSkechObjes != null) {
            redoSkechObjes.clear();
        }
        if (sketchObjes != null) {
            sketchObjes.clear();
        }

        panZoomCalculator = null;
    }


    /**
     * Handles the calculation of the pan and zoom values and applies them to the canvas translation and scale.
     * Anchor specifies if the image is anchored at the center or top left. The appropriate math is adapted as necessary.
     */
    class PanZoomCalculator {

        // The jitter value when the pan movements are off by one or two pixels.
        int panJitter = 0;

        // The current pan and zoom values
        PointF currentPan = new PointF(0, 0);
        /**
         * Cumulative zoom, kept between MIN_ZOOM and MAX_ZOOM; currentPan is in screen pixels.
         */
        float currentZoom = 1.0f;

        // The containing view and the child bitmap that were passed in
        View window;
        Bitmap child;

        Matrix matrix;

        // Anchor value
        int anchor;

        /**
         * @param container The parent view of the child bitmap
         * @param child     The child bitmap
         * @param anchor    The anchor to use
         */
        PanZoomCalculator(View container, Bitmap child, int anchor) {
            // Computes an initial transform straight away; it has no effect until the outer view
            // has a bitmap.
            this.window = container;
            this.child = child;
            this.matrix = new Matrix();
            this.anchor = anchor;
            onPanZoomChanged();
        }


        /**
         * Zooms by the scale value provided around the given zoom center
         *
         * @param scale The amount to zoom
         */
        public void doZoom(float scale, PointF zoomCenter) {
            // Multiply the current zoom by the scale value and clamp it
            float oldZoom = currentZoom;
            // The anchor is forced to TOPLEFT before the branch, so from the first zoom on,
            // onPanZoomChanged also clamps the pan the TOPLEFT way.
            anchor = Anchor.TOPLEFT;
            currentZoom *= scale;
            currentZoom = Math.max(getMinimumZoom(), currentZoom);
            currentZoom = Math.min(MAX_ZOOM, currentZoom);

            float width = window.getWidth();
            // Uses the view height less 45 pixels as the zoom area.
            float height = window.getHeight() - 45;
            float oldScaledWidth = width * oldZoom;
            float oldScaledHeight = height * oldZoom;
            float newScaledWidth = width * currentZoom;
            float newScaledHeight = height * currentZoom;

            if (anchor == Anchor.CENTER) {
                // Calculate the relative zoom position on the child at the request zoom
                float reqXPos = ((oldScaledWidth - width) * 0.5f + zoomCenter.x - currentPan.x) / oldScaledWidth;
                float reqYPos = ((oldScaledHeight - height) * 0.5f + zoomCenter.y - currentPan.y) / oldScaledHeight;

                // Calculate the actual zoom position on the child using the relative value
                float actualXPos = ((newScaledWidth - width) * 0.5f + zoomCenter.x - currentPan.x) / newScaledWidth;
                float actualYPos = ((newScaledHeight - height) * 0.5f + zoomCenter.y - currentPan.y) / newScaledHeight;

                // Update the pan values so that the requested position is preserved
                currentPan.x += (actualXPos - reqXPos) * newScaledWidth;
                currentPan.y += (actualYPos - reqYPos) * newScaledHeight;
            } else {
                // Calculate the relative zoom position on the child at the request zoom
                float reqXPos = (zoomCenter.x - currentPan.x) / oldScaledWidth;
                // Keeps the content point under the pinch centre still. For example, width 800,
                // pan 0, zoom going from 1 to 2, centre x 400: req 0.5, actual 0.25, so pan x
                // changes by (0.25 − 0.5) × 1600 = −400, and content x 400 is again drawn at −400
                // + 800 = 400.
                float reqYPos = (zoomCenter.y - currentPan.y) / oldScaledHeight;

                // Calculate the actual zoom position on the child using the relative value
                float actualXPos = (zoomCenter.x - currentPan.x) / newScaledWidth;
                float actualYPos = (zoomCenter.y - currentPan.y) / newScaledHeight;

                // Update the pan values so that the requested position is preserved
                currentPan.x += (actualXPos - reqXPos) * newScaledWidth;
                currentPan.y += (actualYPos - reqYPos) * newScaledHeight;
            }
            // Apply the new zoom and pan values
            onPanZoomChanged();
        }


        /**
         * Pans by the values provided
         *
         * @param panX The amount to pan horizontally
         * @param panY The amount to pan vertically
         */
        public void doPan(float panX, float panY) {
            // Update the pan values with the added pan values
            currentPan.x += panX;
            // Deltas are accumulated without limits here; onPanZoomChanged clamps them.
            currentPan.y += panY;

            // Apply the new pan values
            onPanZoomChanged();
        }


        /**
         * Calculates the minimum zoom allowed on the child
         */
        private float getMinimumZoom() {
            // The lower limit is fixed at MIN_ZOOM.
            return MIN_ZOOM;
        }

        /**
         * Returns the image to the default scale and zoom level
         */
        public void reset() {
            // Drops to the minimum zoom with no pan; on tabs 0 and 2 the pan is zeroed anyway at
            // zoom 1.
            currentZoom = getMinimumZoom();
            currentPan = new PointF(0, 0);
            onPanZoomChanged();
        }


        /**
         * Picks up on the changes to the pan and zoom values and updates the canvas translation and scale
         * accordingly.
         */
        public void onPanZoomChanged() {
            // First clamps the pan, then turns zoom and pan into transX, transY, zoomX and zoomY
            // for onDraw and onTouchEvent.
            float winWidth = window.getWidth();
            float winHeight = window.getHeight();
            // Bounds correction on the pan values
            if (currentZoom <= 1.0f) {
                // At zoom 1 or below, pan is allowed only on tab 1; tabs 0 and 2 snap back to the
                // origin.
                if ((CurrentTabIndex == 0 || CurrentTabIndex == 2)) {
                    currentPan.x = 0;
                    currentPan.y = 0;
                }
            } else if (anchor == Anchor.CENTER) {
                // CENTER anchor: the pan may move by half the extra scaled size in either
                // direction.
                float maxPanX = (currentZoom - 1.0f) * window.getWidth() * 0.5f;
                float maxPanY = (currentZoom - 1.0f) * window.getHeight() * 0.5f;

                currentPan.x = Math.max(-maxPanX, Math.min(maxPanX, currentPan.x));
                currentPan.y = Math.max(-maxPanY, Math.min(maxPanY, currentPan.y));
            } else {
                // TOPLEFT anchor: the pan ranges from −(zoom − 1) × size to 0; at zoom 2 with
                // width 800, x stays between −800 and 0.
                float maxPanX = (currentZoom - 1.0f) * window.getWidth();
                float maxPanY = (currentZoom - 1.0f) * window.getHeight();

                currentPan.x = Math.max(-maxPanX, Math.min(0, currentPan.x));
                currentPan.y = Math.max(-maxPanY, Math.min(0, currentPan.y));
            }

            // Without a bitmap the transform fields keep their old values and nothing is redrawn.
            Bitmap bm = mBitmap;
            if (bm != null) {
                float bmWidth = bm.getWidth();
                float bmHeight = bm.getHeight();
                float bitmapW = bmWidth * currentZoom;
                float bitmapH = bmHeight * currentZoom;
                // If the zoomed bitmap fits inside the view, it is centred and the pan is ignored.
                if (bitmapW < winWidth && bitmapH < winHeight) {
                    transX = (winWidth / 2) - (bitmapW / 2);
                    transY = (winHeight / 2) - (bitmapH / 2);
                    zoomX = currentZoom;
                    zoomY = currentZoom;
                } else {
                    // largest scale that fits
                    float fitToWindow = Math.min(winWidth / bmWidth, winHeight / bmHeight);

                    // Translates the bitmap to fit the window
                    float xOffset = (winWidth - bmWidth * fitToWindow) * 0.5f * currentZoom;
                    // Otherwise the bitmap is first fitted to the view, then zoomed and offset,
                    // and the pan is added. For example, with an 800x1000 view, a 1600x1000 bitmap
                    // and zoom 1: fit is 0.5, the offsets are 0 and 250, and zoom becomes 0.5.
                    float yOffset = (winHeight - bmHeight * fitToWindow) * 0.5f * currentZoom;

                    zoomX = currentZoom * fitToWindow;
                    zoomY = currentZoom * fitToWindow;
                    // Add the pan values to the translation
                    transX = currentPan.x + xOffset;
                    transY = currentPan.y + yOffset;
                }
                invalidate();
            }
        }
    }

    /**
     * Swipes are forwarded only when drawing is off; while drawing, the detector gets no events
     * anyway.
     */
    @Override
    public void onSwipeRight(int from) {
        if (listener != null && !isSektchEnabled) {
            listener.OnCanvasSwipeRight();
        }
    }

    public int getCurrentInSampleSize() {
        return currentInSampleSize;
    }

    @Override
    public void onSwipeLeft(int from) {
        if (listener != null && !isSektchEnabled) {
            listener.OnCanvasSwipeLeft();
        }
    }

    /**
     * Distance between the first two pointers; for offsets of 3 and 4 pixels it is 5. Both
     * pointers must exist, which holds on pointer-down and during a pinch.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Average of the first two pointers' positions, written into point so the caller's object is
     * reused.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * The transform depends on the view size, so a bounds change recomputes it on tabs 0 and 2 and
     * redraws.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (changed) {
            if (panZoomCalculator != null) {
                if ((CurrentTabIndex == 0 || CurrentTabIndex == 2)) {
                    panZoomCalculator.onPanZoomChanged();
                }
            }
            invalidate();
        }

        super.onLayout(changed, left, top, right, bottom);
    }


    public ILITSketchObject getCurrentSketchObjet() {
        return currentSketchObjet;
    }

    public void setCurrentSketchObjet(ILITSketchObject currentSketchObjet) {
        this.currentSketchObjet = currentSketchObjet;
    }

}
