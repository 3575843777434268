package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the map scale bar view: a line the width of the view, labelled with the ground
 * distance it spans at the map's zoom and latitude (Web Mercator, 256 dp world at zoom 0).
 */
public class MapScaleView extends View {
    private static final double EQUATOR_METRES = 40075016.686;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void update(float zoom, double latitude) {
        double metresPerDp = EQUATOR_METRES * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, zoom));
        double metres = metresPerDp * getWidth() / getResources().getDisplayMetrics().density;
        mText = metres >= 1000
                ? String.format(Locale.US, "%.1f km", metres / 1000)
                : String.format(Locale.US, "%.0f m", metres);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - mPaint.getStrokeWidth();
        canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
        canvas.drawText(mText, 0, bottom - mPaint.getStrokeWidth() * 2, mPaint);
    }
}
