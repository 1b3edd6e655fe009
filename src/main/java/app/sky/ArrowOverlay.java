/*
 * Overlay view that paints queued text labels and up to four red triangular arrows at the screen
 * edges. Callers queue labels with addLabel, toggle arrows with the setters and then request a
 * redraw; onDraw paints and then empties the label queue. Nothing is painted unless
 * Moonpositionactivity.gridShown is set, and arrow positions come from the size saved in
 * onSizeChanged.
 */
package app.sky;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;

import java.util.ArrayList;

public class ArrowOverlay extends View
{
    /**
     * One Paint is shared by labels and arrows; labels change its color and text size, so onDraw
     * resets the color before drawing arrows.
     */
    protected final Paint paint = new Paint();
    int width, height;
    Activity activity;
    Display display;
    ArrayList labels = new ArrayList();
    boolean upArrowVisible = false;
    boolean downArrowVisible = false;
    boolean leftArrowVisible = false;
    boolean rightArrowVisible = false;

    public ArrowOverlay(Context context, Display display)
    {
        super(context);
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        activity = (Activity) context;
        paint.setARGB(255, 200, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0F);
        paint.setAntiAlias(true);
        this.display = display;

    }

    /**
     * Setters only change flags and addLabel only queues, so callers use this to repaint; it posts
     * invalidate through the activity so it can be called from threads other than the UI thread.
     */
    public void postInvalidateOnUiThread()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                invalidate();
            }
        });
    }

    public void addLabel(String label, int color, int size, int x, int y)
    {
        labels.add(new TextLabel(label, color, size, x, y));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        for (int i = 0; i < labels.size(); i++)
        {
            if (labels.get(i) != null)
            {
                if (Moonpositionactivity.gridShown)
                    ((TextLabel) labels.get(i)).draw(paint, canvas);
            }
        }

        // Clearing after each frame means labels must be queued again before every redraw or they
        // disappear.
        labels.clear();

        // Restores opaque red after label drawing left its own color on the shared paint.
        paint.setARGB(255, 200, 0, 0);

        if (upArrowVisible)
        {
            // Triangle with its tip at the top center and a 50 px base 50 px down; for width 1080
            // the base runs from x 515 to 565 at y 50.
            Point tip = new Point(width / 2, 0);
            Point bLeft = new Point(width / 2 - 25, 50);
            Point bRight = new Point(width / 2 + 25, 50);
            Path path = new Path();
            path.moveTo(bLeft.x, bLeft.y);
            path.lineTo(bRight.x, bRight.y);
            path.lineTo(tip.x, tip.y);
            path.close();
            if (Moonpositionactivity.gridShown)
                canvas.drawPath(path, paint);
        }
        if (downArrowVisible)
        {
            // Same shape pointing down, lifted 40 px off the bottom: for height 1920 the tip is at
            // y 1880 and the base at y 1830.
            Point tip = new Point(width / 2, height - 40);
            Point bLeft = new Point(width / 2 - 25, height - 50 - 40);
            Point bRight = new Point(width / 2 + 25, height - 50 - 40);
            Path path = new Path();
            path.moveTo(bLeft.x, bLeft.y);
            path.lineTo(bRight.x, bRight.y);
            path.lineTo(tip.x, tip.y);
            path.close();
            if (Moonpositionactivity.gridShown)
                canvas.drawPath(path, paint);
        }
        if (leftArrowVisible)
        {
            // Tip at the left edge, vertically centered, with the base 50 px inward; the right
            // arrow mirrors it.
            Point tip = new Point(0, height / 2);
            Point bLeft = new Point(50, height / 2 - 25);
            Point bRight = new Point(50, height / 2 + 25);
            Path path = new Path();
            path.moveTo(bLeft.x, bLeft.y);
            path.lineTo(bRight.x, bRight.y);
            path.lineTo(tip.x, tip.y);
            path.close();
            if (Moonpositionactivity.gridShown)
                canvas.drawPath(path, paint);
        }
        if (rightArrowVisible)
        {
            Point tip = new Point(width, height / 2);
            Point bLeft = new Point(width - 50, height / 2 - 25);
            Point bRight = new Point(width - 50, height / 2 + 25);
            Path path = new Path();
            path.moveTo(bLeft.x, bLeft.y);
            path.lineTo(bRight.x, bRight.y);
            path.lineTo(tip.x, tip.y);
            path.close();
            if (Moonpositionactivity.gridShown)
                canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int wOld, int hOld)
    {
        // Width and height stay 0 until the first size change, so arrow positions are only
        // meaningful after layout.
        width = w;
        height = h;
        super.onSizeChanged(w, h, wOld, hOld);
    }

    public void setDownArrow(boolean show)
    {
        downArrowVisible = show;
    }

    public void setLeftArrow(boolean show)
    {
        leftArrowVisible = show;
    }

    public void setRightArrow(boolean show)
    {
        rightArrowVisible = show;
    }

    public void setUpArrow(boolean show)
    {
        upArrowVisible = show;
    }

    private class TextLabel
    {
        String text;
        int color, textSize, x, y;

        private TextLabel(String text, int color, int textSize, int x, int y)
        {
            this.text = text;
            this.color = color;
            this.textSize = textSize;
            this.x = x;
            this.y = y;
        }

        public void draw(Paint paint, Canvas canvas)
        {
            paint.setColor(color);
            paint.setTextSize(textSize);
            canvas.drawText(text, x, y, paint);
        }
    }

}
