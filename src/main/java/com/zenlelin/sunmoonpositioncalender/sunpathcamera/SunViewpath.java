/*
 * Draws, on a custom view, where the sun stands and how a compass bearing scale lies relative to
 * where the device points. setLocation runs SPA to get sunrise, transit and sunset triples for the
 * selected date, for June 21 and December 21 and for an optional custom date. Every sun marker
 * depends on that call, since drawSunMarker does nothing without a location. onOrientationChanged
 * stores heading, pitch and roll in degrees and requests a redraw. onDraw rotates the canvas about
 * the horizon point, draws each enabled path through drawSunPath and drawSunMarker, then the
 * bearing scale, the heading label and the grid. The selected date, the time-format setting and
 * the grid flag are static fields of Sunpositionactivity that are read during drawing or location
 * updates.
 */
package com.zenlelin.sunmoonpositioncalender.sunpathcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;

import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import sun.position.DeltaTCalculator;
import sun.position.OrientationListener;
import net.e175.klaus.solarpositioning.SPA;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Orientation arrives through the OrientationListener callback. That callback and every setter end
 * in invalidate, so a state change reaches the screen only in the next onDraw.
 */
public class SunViewpath extends View implements OrientationListener {

    /**
     * Main label text size in pixels, recomputed at the start of each onDraw from the canvas size.
     * drawBearingLabel adds it to push text below its tick, so it holds a usable value only once
     * onDraw has set it.
     */
    private float textSize;

    // ------------------------------------------------------------------------
    // labels
    // ------------------------------------------------------------------------

    private final Paint labelPaint = new Paint();
    /**
     * labelPaint fills tick bars and text in blue; this paint and labelTextPaint then stroke a
     * white outline over the same shapes.
     */
    private final Paint labelBorderPaint = new Paint();
    private final Paint labelTextPaint = new Paint();

    /**
     * Has no color of its own; drawSunMarker sets the color just before each circle, so it keeps
     * whatever the last marker used.
     */
    private final Paint sunPaint = new Paint();
    /**
     * Black fill for sun labels, with the white stroke of sunTextOutlinePaint drawn over it. Both
     * get their alignment per call.
     */
    private final Paint sunTextPaint = new Paint();
    private final Paint sunTextOutlinePaint = new Paint();

    // ------------------------------------------------------------------------
    // orientation
    // ------------------------------------------------------------------------

    /** azimuth in degrees, ranges from -180 to +180 */
    private float azimuth = 0;

    /** pitch in degrees, ranges from -90 to 90 */
    private float pitch = 0;

    /** roll in degrees, ranges from -180 to 180 */
    private float roll = 0;

    /** correction from magnetic north to true north */
    private GeomagneticField geomagneticField = null;

    /** current display rotation from normal, 0: 0 deg, 1: 90 deg, 2: 180 deg, 3: 270 deg */
    private int displayRotation = 0;

    // ------------------------------------------------------------------------
    // location data
    // ------------------------------------------------------------------------

    private Location location = null;

    /** range in degrees of horizontal field of view */
    private float horizontalScale = 50;

    /** range in degrees of vertical field of view */
    private float verticalScale = 50;

    // ------------------------------------------------------------------------
    // sun path data
    // ------------------------------------------------------------------------

    /** data for the path of the sun for today (array of 3: sunrise, noon and sunset) */
    private GregorianCalendar[] todayPath = null;

    /** data for the path of the sun for the summer solstice */
    private GregorianCalendar[] summerSolsticePath = null;
    /** data for the path of the sun for the winter solstice */
    private GregorianCalendar[] winterSolsticePath = null;
    /** data for the path of the sun for a custom date */
    private GregorianCalendar[] customDatePath = null;

    /**
     * Hour without a leading zero and two-digit minutes, e.g. 7:05 or 14:05. In twelve-hour mode
     * this output is parsed back by another H:mm formatter.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("H:mm");

    // ------------------------------------------------------------------------
    // sun path preferences
    // ------------------------------------------------------------------------

    private boolean showDailyPath = true;
    private boolean showSummerPath = false;
    private boolean showWinterPath = false;
    private boolean showCustomDate = false;
    /**
     * Custom date as epoch milliseconds, where null means none is set. setLocation reads it to
     * build customDatePath and onDraw reads it to build the reference calendar.
     */
    private Long customDateMillis = null;

    /**
     * Folds an angle into -180 to 180 with one modulo step, relying on Java's % keeping the
     * dividend's sign. For example, 190 gives (370 % 360) - 180 = -170, and -190 gives (-370 %
     * 360) + 180 = -10 + 180 = 170. Angles already in range come back unchanged.
     */
    private float wrapAngle(float angle) {
        if (angle >= 180)
            return ((angle + 180) % 360) - 180;
        else if (angle < -180)
            return ((angle - 180) % 360) + 180;
        else
            return angle;
    }

    /**
     * Sets colors, alpha 200 of 255, stroke widths and bold typefaces once, at construction. Text
     * sizes are left to onDraw because they depend on the canvas size.
     */
    private void initPaints() {
        labelPaint.setColor(Color.BLUE);
        labelPaint.setAlpha(200);
        labelPaint.setStrokeWidth(10);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Center alignment lets callers pass the tick's own x so the text is centered over it.
        labelPaint.setTextAlign(Paint.Align.CENTER);

        labelBorderPaint.setColor(Color.WHITE);
        labelBorderPaint.setAlpha(200);
        labelBorderPaint.setStyle(Paint.Style.STROKE);
        labelBorderPaint.setStrokeWidth(2);

        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setAlpha(200);
        labelTextPaint.setStyle(Paint.Style.STROKE);
        labelTextPaint.setStrokeWidth(2);
        labelTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        labelTextPaint.setTextAlign(Paint.Align.CENTER);

        sunTextPaint.setColor(Color.BLACK);
        sunTextPaint.setAlpha(200);

        sunTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        sunTextOutlinePaint.setColor(Color.WHITE);
        sunTextOutlinePaint.setAlpha(200);
        sunTextOutlinePaint.setStyle(Paint.Style.STROKE);
        sunTextOutlinePaint.setStrokeWidth(2);
        sunTextOutlinePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    /**
     * Draws a bar that rises from (x, y), filled and then outlined, with the label text above it.
     * Fill comes before outline so the white edge sits on top of the blue.
     */
    private void drawHeadingLabel(Canvas canvas, float x, float y, String label) {
        // draw heading label to indicate device heading
        float borderWidth = 20;
        float labelWidth = 5;

        float horizontalLineLength = 0;
        float verticalLineLength = labelWidth * 8;
        float rectLength = horizontalLineLength + labelWidth;

        // The bar spans x - 5 to x + 5 and y - 40 to y, since rectLength is 0 + 5 and
        // verticalLineLength is 5 * 8.
        canvas.drawRect(x - rectLength, y - verticalLineLength, x + rectLength, y, labelPaint);
        canvas.drawRect(x - rectLength, y - verticalLineLength, x + rectLength, y, labelBorderPaint);
        // Text baseline is at y - 60. The text is drawn twice, as a blue fill and then a white
        // stroke of the same size, which gives it an outline.
        canvas.drawText(label, x, y - verticalLineLength - borderWidth, labelPaint);
        canvas.drawText(label, x, y - verticalLineLength - borderWidth, labelTextPaint);
    }


    /**
     * Computes the sun's azimuth and zenith for the calendar's instant at the stored location. It
     * turns them into an offset from the view center and draws a filled circle with a label above
     * it.
     */
    private void drawSunMarker(Canvas canvas, GregorianCalendar calendar, int radius, int color, String label, Paint.Align textAlignment) {
        if (location != null) {
            // position of sun in horizontal coordinates (zenith and azimuth angles)
            AzimuthZenithAngle position = SPA.calculateSolarPosition(calendar, location.getLatitude(), location.getLongitude(), location.getAltitude(), DeltaTCalculator.deltaT(calendar), 1013.25, 14.69);

            // azimuth of the sun relative to the device heading
            float azimuth = wrapAngle((float) position.getAzimuth() - this.azimuth);

            // convert zenith to elevation
            float zenith = (float) position.getZenithAngle();
            // Either branch yields 90 - zenith, so elevation is positive above the horizon and
            // negative below; zenith 120 gives -30.
            float elevation = (zenith < 90) ? 90 - zenith : -(zenith - 90);
            // Adding pitch keeps markers aligned with the horizon line. At zero elevation ySun
            // equals the yTranslation onDraw computes from the same pitch.
            elevation = elevation + pitch;

            // Pixels per degree are the canvas width over horizontalScale. With width 1000 and
            // scale 50 that is 20 px per degree, so a sun 10 degrees right of the heading lands at
            // x = 500 + 200 = 700.
            float xSun = canvas.getWidth() / 2.0F + azimuth * (canvas.getWidth() / horizontalScale);
            // Screen y grows downward, hence the negated elevation. With height 800, scale 50 (16
            // px per degree) and pitch 0, an elevation of 20 puts the sun at y = 400 - 320 = 80.
            float ySun = canvas.getHeight() / 2.0F + (-elevation) * (canvas.getHeight() / verticalScale);
            sunPaint.setColor(color);
            canvas.drawCircle(xSun, ySun, radius, sunPaint);
            sunTextPaint.setTextAlign(textAlignment);
            // The label baseline is 20 px above the circle center. The black fill is drawn first
            // and the white stroke over it.
            canvas.drawText(label, xSun, ySun - 20, sunTextPaint);
            sunTextOutlinePaint.setTextAlign(textAlignment);
            canvas.drawText(label,xSun,ySun-20,sunTextOutlinePaint);
        }
    }

    /**
     * Expects sunrise, transit and sunset at indexes 0, 1 and 2, and any of them may be null. It
     * draws the three event markers in a fixed orange, then optionally the sun at currentTime at
     * double radius, then whole-hour markers in the path color up to sunset. Labels before the
     * transit are right-aligned with trailing spaces, so their text sits left of the marker. Later
     * labels are left-aligned with leading spaces, so their text sits right of it.
     */
    private void drawSunPath(Canvas canvas, GregorianCalendar currentTime, GregorianCalendar[] path, int color, int radius, boolean showCurrentPosition) {
        // 3 positions: sunrise, noon, and sunset
        if (path == todayPath) currentTime.setTime(Sunpositionactivity.selectedDate);

        if (path[0] != null) {
            // If Sunpositionactivity.timeFormat is neither "twentyfourhour" nor "tweelhour", no
            // sunrise marker is drawn, because the marker call sits inside the branches. The
            // transit, sunset and hourly markers below behave the same way.
            if (Sunpositionactivity.timeFormat.equals("twentyfourhour")) {
                drawSunMarker(canvas, path[0], radius, Color.argb(255, 218, 110, 39), timeFormat.format(path[0].getTime()) + "   ", Paint.Align.RIGHT);
            } else if (Sunpositionactivity.timeFormat.equals("tweelhour")) {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm");
                Date _24HourDt = null;
                try {
                    // Twelve-hour text is made by formatting as H:mm, parsing that back and
                    // formatting with h:mm, e.g. 14:05 becomes 2:05. The AM or PM suffix is fixed
                    // per marker and does not come from the time, except at noon.
                    _24HourDt = _24HourSDF.parse(timeFormat.format(path[0].getTime()));
                    drawSunMarker(canvas, path[0], radius, Color.argb(255, 218, 110, 39), _12HourSDF.format(_24HourDt) + " AM   ", Paint.Align.RIGHT);

                } catch (ParseException e) {
                    // A parse failure only prints the stack trace, and this marker is left out of
                    // the frame.
                    e.printStackTrace();
                }

            }
        }
        if (path[1] != null) {
            if (Sunpositionactivity.timeFormat.equals("twentyfourhour")) {
                drawSunMarker(canvas, path[1], radius, Color.argb(255, 218, 110, 39), "    " + timeFormat.format(path[1].getTime()), Paint.Align.LEFT);

            } else if (Sunpositionactivity.timeFormat.equals("tweelhour")) {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm");
                Date _24HourDt = null;
                try {
                    _24HourDt = _24HourSDF.parse(timeFormat.format(path[1].getTime()));
                    // The transit takes AM or PM from its hour of day: 11:58 gives " AM" and 12:03
                    // gives "12:03 PM".
                    drawSunMarker(canvas, path[1], radius, Color.argb(255, 218, 110, 39), "    " + _12HourSDF.format(_24HourDt) + (path[1].get(Calendar.HOUR_OF_DAY) < 12 ? " AM" : " PM"), Paint.Align.LEFT);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        if (path[2] != null) {
            if (Sunpositionactivity.timeFormat.equals("twentyfourhour")) {
                drawSunMarker(canvas, path[2], radius, Color.argb(255, 218, 110, 39), "    " + timeFormat.format(path[2].getTime()), Paint.Align.LEFT);

            } else if (Sunpositionactivity.timeFormat.equals("tweelhour")) {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm");
                Date _24HourDt = null;
                try {
                    _24HourDt = _24HourSDF.parse(timeFormat.format(path[2].getTime()));
                    drawSunMarker(canvas, path[2], radius, Color.argb(255, 218, 110, 39), "    " + _12HourSDF.format(_24HourDt) + " PM", Paint.Align.LEFT);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }



        // draw current position of sun
        // only if the current time of day is between sunrise and sunset
        if (showCurrentPosition && ((path[0] == null || ! path[0].after(currentTime)) && (path[2] == null || ! path[2].before(currentTime)))) {
            // Reached only when sunrise is not after currentTime and sunset is not before it; a
            // null bound places no limit. The label goes left of the marker before the transit,
            // right of it after, and centered exactly at it. With a null transit both Calendar
            // tests return false, so the label is centered.
            if (currentTime.before(path[1])) {
                drawSunMarker(canvas, currentTime, radius * 2, color, timeFormat.format(currentTime.getTime()), Paint.Align.RIGHT);
            } else if (currentTime.after(path[1])) {
                drawSunMarker(canvas, currentTime, radius * 2, color, timeFormat.format(currentTime.getTime()), Paint.Align.LEFT);
            } else {
                drawSunMarker(canvas, currentTime, radius * 2, color, timeFormat.format(currentTime.getTime()), Paint.Align.CENTER);
            }
        }

        // hourly positions between sunrise and sunset
        GregorianCalendar calendar;

        // One hour after sunrise with minutes and seconds zeroed is the first whole hour after
        // sunrise. For example, 6:42 becomes 7:42 and then 7:00. Without a sunrise the loop starts
        // at midnight of currentTime's date.
        if (path[0] != null) {
            calendar = (GregorianCalendar) path[0].clone();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            calendar = (GregorianCalendar) currentTime.clone();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Each pass handles one whole hour. The loop stops once the next hour is past sunset, or
        // once it reaches a different day of month than currentTime, which ends it within that day
        // when sunset is null.
        while (true) {

            long markerMillis;
            // The gap is 15 * 60 * 1000 = 900,000 ms. With sunrise at 6:50, the 7:00 marker is 10
            // minutes away and is skipped. A null event imposes no gap, and the current-time gap
            // counts only when the current position is drawn.
            markerMillis = calendar.getTimeInMillis();
            // skip hourly markers closer than 15 minutes to another marker
            if ((path[0] == null || Math.abs(markerMillis - path[0].getTimeInMillis()) >= (15 * 60 * 1000))
                    && ((path[1] == null || Math.abs(markerMillis - path[1].getTimeInMillis()) >= (15 * 60 * 1000)))
                    && ((path[2] == null || Math.abs(markerMillis - path[2].getTimeInMillis()) >= (15 * 60 * 1000)))
                    && ((! showCurrentPosition || Math.abs(markerMillis - currentTime.getTimeInMillis()) >= (15 * 60 * 1000)))) {

                // An hourly marker exactly at the transit is neither before nor after it and draws
                // nothing. With a null transit both tests are false, so no hourly marker is drawn.
                if (calendar.before(path[1])) {
                    if (Sunpositionactivity.timeFormat.equals("twentyfourhour")) {
                        drawSunMarker(canvas, calendar, radius, color, timeFormat.format(calendar.getTime()) + "    ", Paint.Align.RIGHT);
                    } else if (Sunpositionactivity.timeFormat.equals("tweelhour")) {
                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(timeFormat.format(calendar.getTime()));
                            drawSunMarker(canvas, calendar, radius, color, _12HourSDF.format(_24HourDt) + " AM    ", Paint.Align.RIGHT);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (calendar.after(path[1])) {
                    if (Sunpositionactivity.timeFormat.equals("twentyfourhour")) {
                        drawSunMarker(canvas, calendar, radius, color, "    " + timeFormat.format(calendar.getTime()), Paint.Align.LEFT);
                    } else if (Sunpositionactivity.timeFormat.equals("tweelhour")) {
                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(timeFormat.format(calendar.getTime()));
                            drawSunMarker(canvas, calendar, radius, color, "    " + _12HourSDF.format(_24HourDt) + " PM", Paint.Align.LEFT);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // The calendar advances before the stop checks, so the sunset test looks at the next
            // marker. With sunset at 19:30, 19:00 is drawn, and 20:00 is after sunset and ends the
            // loop.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (path[2] != null && calendar.after(path[2])) {
                break;
            }
            if (calendar.get(Calendar.DAY_OF_MONTH) != currentTime.get(Calendar.DAY_OF_MONTH)) {
                break;
            }
        }
    }

    /**
     * Mirrors drawHeadingLabel below the line: a 10 by 40 pixel bar hangs down from (x, y). The
     * text baseline sits at y + 60 + textSize, because glyphs rise above their baseline and the
     * extra textSize keeps them clear of the bar.
     */
    private void drawBearingLabel(Canvas canvas, float x, float y, String label) {
        // draw bearing label
        float borderWidth = 20;
        float labelWidth = 5;

        float horizontalLineLength = 0;
        float verticalLineLength = labelWidth * 8;
        float rectLength = horizontalLineLength + labelWidth;

        canvas.drawRect(x - rectLength, y + verticalLineLength, x + rectLength, y, labelPaint);
        canvas.drawRect(x - rectLength, y + verticalLineLength, x + rectLength, y, labelBorderPaint);
        canvas.drawText(label, x, y + verticalLineLength + borderWidth + textSize, labelPaint);
        canvas.drawText(label, x, y + verticalLineLength + borderWidth + textSize, labelTextPaint);
    }

    /**
     * Takes angles in radians and stores them as degrees wrapped to -180 to 180. The declination
     * comes from the field built in setLocation, so the heading stays uncorrected until a location
     * has been set.
     */
    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll) {
        // store azimuth in degrees
        this.azimuth = (float) Math.toDegrees(azimuth);

        if (geomagneticField != null) {
            // subtract declination to convert from magnetic north to true north
            this.azimuth -= geomagneticField.getDeclination();
        }

        this.azimuth = wrapAngle(this.azimuth);
        this.pitch = wrapAngle((float) Math.toDegrees(pitch));
        this.roll = wrapAngle((float) Math.toDegrees(roll));
        invalidate();
    }

    /**
     * Degrees spanned by the full canvas width and height. Both are divisors in every
     * pixel-per-degree factor, so they must be positive; zero makes positions infinite.
     */
    public void setScale(float horizontalDegrees, float verticalDegrees) {
        this.horizontalScale = horizontalDegrees;
        this.verticalScale = verticalDegrees;
        invalidate();
    }

    public void setShowDailyPath(boolean showDailyPath) {
        this.showDailyPath = showDailyPath;
        invalidate();
    }

    /**
     * Only stores the flag and date. customDatePath is computed in setLocation, so a new date
     * shows up only after the next setLocation call.
     */
    public void setCustomDate(boolean showCustomDate, Long customDateMillis) {
        this.showCustomDate = showCustomDate;
        this.customDateMillis = customDateMillis;
        invalidate();
    }

    public void setShowSummerPath(boolean showSummerPath) {
        this.showSummerPath = showSummerPath;
        invalidate();
    }

    public void setShowWinterPath(boolean showWinterPath) {
        this.showWinterPath = showWinterPath;
        invalidate();
    }

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout; the
     * paints are configured here once.
     */
    public SunViewpath(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Sizes scale with the shorter canvas side. On 1080 by 1920, textSize is 86.4, label
        // paints get 66.4 and sun labels get 6 percent, which is 64.8.
        textSize = Math.min(width, height) * 0.08f;
        float textSecondarySize = Math.min(width, height) * 0.06f;
        labelPaint.setTextSize(textSize - 20);
        labelTextPaint.setTextSize(textSize - 20);
        sunTextPaint.setTextSize(textSecondarySize);
        sunTextOutlinePaint.setTextSize(textSecondarySize);

        // rotate canvas in opposite direction to device rotation
        float yTranslation = height / 2.0F + (height / verticalScale) * (-this.pitch);

        // yTranslation is the screen y of the horizon. With height 800, verticalScale 50 and pitch
        // 10 it is 400 - 160 = 240. Display rotation code 1 maps to -90 degrees and code 3 to 90.
        float rotation;
        switch (displayRotation) {
            case 3:
                rotation = 90;
                break;
            case 2:
                rotation = -180;
                break;
            case 1:
                rotation = -90;
                break;
            default:
                rotation = 0;
                break;
        }
        // The roll is subtracted from the display offset, and the canvas turns about (center x,
        // horizon y). Everything drawn after this point in the frame, sun paths and labels alike,
        // shares the tilt.
        rotation = -this.roll + rotation;
        canvas.rotate(rotation, width / 2.0F, yTranslation);

        // this is the current time on the device
        GregorianCalendar currentTime = new GregorianCalendar();

        // draw custom date data
        if (showCustomDate &&customDateMillis!=null&& customDatePath != null) {
            // Passed as currentTime with showCurrentPosition false, so it serves only as the
            // hourly loop's reference day and as its midnight start when sunrise is null.
            GregorianCalendar customdateTime = new GregorianCalendar();
            customdateTime.setTime(new Date(customDateMillis));

            drawSunPath(canvas, customdateTime, customDatePath, Color.argb(200, 225, 225, 100), (int) (Math.min(width, height) * 0.04), false);
        }
        // draw summer solstice data
        if (showSummerPath && summerSolsticePath != null) {
            // A copy of now with month and day set to June 21, keeping the current year and time
            // of day. It serves only as the hourly loop's reference day.
            GregorianCalendar summerTime = (GregorianCalendar) currentTime.clone();
            summerTime.set(Calendar.MONTH, Calendar.JUNE);
            summerTime.set(Calendar.DAY_OF_MONTH, 21);

            drawSunPath(canvas, summerTime, summerSolsticePath, Color.argb(200, 225, 225, 100), (int) (Math.min(width, height) * 0.02), false);
        }

        // draw winter solstice data
        if (showWinterPath && winterSolsticePath != null) {
            GregorianCalendar winterTime = (GregorianCalendar) currentTime.clone();
            winterTime.set(Calendar.MONTH, Calendar.DECEMBER);
            winterTime.set(Calendar.DAY_OF_MONTH, 21);

            drawSunPath(canvas, winterTime, winterSolsticePath, Color.argb(200, 225, 225, 100), (int) (Math.min(width, height) * 0.02), false);
        }

        // draw today data last so that it shows up above solstice data
        if (showDailyPath && todayPath != null) {
            // Today and custom paths use a radius of 4 percent of the shorter side, solstice paths
            // 2 percent. drawSunPath replaces this currentTime with the selected date.
            drawSunPath(canvas, currentTime, todayPath, Color.argb(200, 255, 255, 0), (int) (Math.min(width, height) * 0.04), true);
        }

        String text;

        // draw bearing labels
        for (int i = -180; i < 180; i += 10) {
            // Ticks run every 10 degrees from -180 to 170, 36 in all, with letters S, W, N and E
            // at -180, -90, 0 and 90. Other negative ticks are shown plus 360, e.g. -170 becomes
            // 190.
            switch (i) {
                case -180:
                    text = "S";
                    break;
                case -90:
                    text = "W";
                    break;
                case 0:
                    text = "N";
                    break;
                case 90:
                    text = "E";
                    break;
                default:
                    if (i < 0)
                        text = Integer.toString(i + 360);
                    else
                        text = Integer.toString(i);
                    text = text + '\u00B0';
                    break;
            }

            // Ticks are placed relative to the heading. With azimuth 30, the N tick sits at
            // wrapAngle(-30) = -30, which is 30 * width / horizontalScale pixels left of center.
            float angle = wrapAngle(i - this.azimuth);
            float x = width / 2.0F + (width / horizontalScale) * angle;
            drawBearingLabel(canvas, x, yTranslation, text);
        }
        // draw heading label
        text = ((azimuth < 0) ? Integer.toString(360 + Math.round(azimuth)) : Integer.toString(Math.round(azimuth))) + '\u00B0';
        // The heading text rounds the azimuth and adds 360 when it is negative. For example, -45.4
        // becomes -45 and then 315, and -0.3 rounds to 0 and shows 360.
        drawHeadingLabel(canvas, width / 2.0F, yTranslation, text);

        // Sizes come from the system display metrics rather than this view: x is the screen width
        // and y is 90 percent of the screen height, truncated. Four lines form a rectangle with
        // sides x + 20 and y + 20 from the canvas center. One more line runs top to bottom,
        // slanting by x / 60 either side of center, and a horizontal line sits y / 60 above the
        // center, using integer division.
        if (Sunpositionactivity.gridShown) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int x = metrics.widthPixels;
            int y = (int) (metrics.heightPixels * 0.9);

            Paint gridPaint = new Paint();
            gridPaint.setColor(Color.WHITE);
            gridPaint.setStyle(Paint.Style.STROKE);

            canvas.drawLine(canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 - y - 20, canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 + y + 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 - y - 20, canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 - y - 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 + y + 20, canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 + y + 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 + y + 20, canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 - y - 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 - x / 60, canvas.getHeight() / 2 - y - 20, canvas.getWidth() / 2 + x / 60, canvas.getHeight() / 2 + y + 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 - y / 60, canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 - y / 60, gridPaint);

        }else if (!Sunpositionactivity.gridShown) {
            // Draws the same geometry with a transparent paint.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int x = metrics.widthPixels;
            int y = (int) (metrics.heightPixels * 0.9);

            Paint gridPaint = new Paint();
            gridPaint.setColor(Color.TRANSPARENT);
            gridPaint.setStyle(Paint.Style.STROKE);

            canvas.drawLine(canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 - y - 20, canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 + y + 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 - y - 20, canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 - y - 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 + y + 20, canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 + y + 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 + y + 20, canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 - y - 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 - x / 60, canvas.getHeight() / 2 - y - 20, canvas.getWidth() / 2 + x / 60, canvas.getHeight() / 2 + y + 20, gridPaint);
            canvas.drawLine(canvas.getWidth() / 2 + x + 20, canvas.getHeight() / 2 - y / 60, canvas.getWidth() / 2 - x - 20, canvas.getHeight() / 2 - y / 60, gridPaint);
        }

    }

    /**
     * Expects the codes 0 to 3 listed on the field; onDraw's default branch treats any other value
     * as 0.
     */
    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
        invalidate();
    }

    /**
     * The location must be non-null, since its coordinates are read at once. The geomagnetic field
     * uses the fix's own time for the declination. The today triple comes from selectedDate as it
     * stands now, so a later change of that date needs another call here.
     */
    public void setLocation(Location location) {
        this.location = location;
        geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());

        GregorianCalendar today = new GregorianCalendar();
        today.setTime(Sunpositionactivity.selectedDate);
        todayPath = SPA.calculateSunriseTransitSet(today, location.getLatitude(), location.getLongitude(), DeltaTCalculator.deltaT(today));
        // The custom triple is rebuilt only if a custom date is already stored; otherwise any
        // earlier customDatePath stays as it was.
        if (customDateMillis!=null) {
            GregorianCalendar customDate = new GregorianCalendar();
            Date date = new Date(customDateMillis);
            customDate.setTime(date);
            customDatePath = SPA.calculateSunriseTransitSet(customDate, location.getLatitude(), location.getLongitude(), DeltaTCalculator.deltaT(customDate));
        }
        // Solstice dates are built from now with only month and day replaced, so they keep the
        // current year and time of day.
        GregorianCalendar summerSolstice = new GregorianCalendar();
        summerSolstice.set(Calendar.MONTH, Calendar.JUNE);
        summerSolstice.set(Calendar.DAY_OF_MONTH, 21);
        summerSolsticePath = SPA.calculateSunriseTransitSet(summerSolstice, location.getLatitude(), location.getLongitude(), DeltaTCalculator.deltaT(summerSolstice));

        GregorianCalendar winterSolstice = new GregorianCalendar();
        winterSolstice.set(Calendar.MONTH, Calendar.DECEMBER);
        winterSolstice.set(Calendar.DAY_OF_MONTH, 21);
        winterSolsticePath = SPA.calculateSunriseTransitSet(winterSolstice, location.getLatitude(), location.getLongitude(), DeltaTCalculator.deltaT(winterSolstice));
        invalidate();
    }

}
