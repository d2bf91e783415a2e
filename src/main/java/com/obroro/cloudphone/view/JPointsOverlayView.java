/*
 * Custom view that draws a filled yellow dot of radius 10 at each point it is given, on top of
 * whatever the view itself draws. setPoints replaces the set and requests a redraw. With null
 * points it draws nothing.
 */
package com.obroro.cloudphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class JPointsOverlayView extends View {

    PointF points[];

    private Paint paint;

    public JPointsOverlayView(Context context) {
        super(context);

        init();
    }

    public JPointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public JPointsOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init(){

        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF points[]){

        // The array is stored as given, and invalidate schedules draw to run with it.
        this.points = points;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The base view is drawn first, so the dots appear on top of its content.
        super.draw(canvas);

        if(points != null){

            for (PointF point : points) {

                canvas.drawCircle(point.x,point.y, 10, paint);
            }
        }
    }
}
