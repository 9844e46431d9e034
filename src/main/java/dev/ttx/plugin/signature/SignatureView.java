/*
 * Every stroke is added to a single Path. Touch events extend that path, mark the view as signed
 * and request a redraw, and onDraw paints it. clear resets both the path and the flag.
 * getSignatureBitmap draws the same path with the same Paint onto a white bitmap, so the exported
 * image matches what is on screen.
 */
package dev.ttx.plugin.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drawing pad: records the finger's strokes as one path and draws it.
 */
public class SignatureView extends View {
    /**
     * Each ACTION_DOWN starts a new subpath with moveTo, so separate strokes are not joined.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by any touch event that is handled and reset only by clear; isSigned returns it.
     */
    private boolean signed = false;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // a tap alone leaves a dot
                path.lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // ACTION_UP also adds the final point of the stroke.
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and do not mark the view
                // as signed.
                return false;
        }
        // Any handled event counts as signed, even a single tap.
        signed = true;
        invalidate();
        return true;
    }

    /** True once something has been drawn since the last clear. */
    public boolean isSigned() {
        return signed;
    }

    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    /** The strokes on a white bitmap the size of the view. */
    public Bitmap getSignatureBitmap() {
        // A view that has not been laid out yet gets a 600 by 300 bitmap.
        int width = getWidth() > 0 ? getWidth() : 600;
        int height = getHeight() > 0 ? getHeight() : 300;
        // A new bitmap is made on each call; the caller receives it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill comes first because a new ARGB_8888 bitmap starts fully transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
