// Stand-in for MPAndroidChart 3.0.x's LineChart, written from the app's calls: a plain View that draws its data
// sets as simple polylines over the visible x range, the highlight lines, the x labels and the marker. A tap
// highlights the nearest data set's entry at the tapped x and calls the value-selected listener; a drag scrolls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Unlike the library, it never zooms, whatever the zoom flags say. It also draws no grid, axis
 * line, y label, legend, description, fill, circle or value text.
 */
public class LineChart extends View {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(this);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final LineChartRenderer renderer = new LineChartRenderer();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis, transformer);
    private LineData data;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private Highlight[] highlights;
    private String noDataText = "No chart data available.";
    private boolean highlightPerTap = true, doubleTapToZoom = true, scaleEnabled = true, pinchZoom;
    private float lowestX, visibleRange, downX, downLowestX;
    private boolean dragging;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        highlights = null;
        lowestX = clampX(lowestX);
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public LineChartRenderer getRenderer() {
        return renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * Ignores the requested axis and returns the single transformer, whereas the library keeps one
     * transformer per y axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        this.xAxisRenderer = xAxisRenderer;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortHandler.restrainViewPort(left, top, right, bottom);
        invalidate();
    }

    /** The chart always shows maxXRange x units at once. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleRange = maxXRange;
        lowestX = clampX(lowestX);
        invalidate();
    }

    public float getVisibleXRange() {
        if (visibleRange > 0) return visibleRange;
        return data == null ? 1f : Math.max(data.getXMax() - data.getXMin(), 1f);
    }

    public float getLowestVisibleX() {
        return lowestX;
    }

    /**
     * Only the left axis minimum is consulted; otherwise the data's own bounds are used with no
     * padding. The library combines both axes' ranges, which by default add space above and below
     * the data.
     */
    public float getYChartMin() {
        if (axisLeft.isAxisMinimumSet()) return axisLeft.getAxisMinimum();
        return data == null ? 0f : data.getYMin();
    }

    public float getYChartMax() {
        return data == null ? 1f : data.getYMax();
    }

    /** Scrolls so that xValue is the left edge of the visible range. */
    public void moveViewToX(float xValue) {
        lowestX = clampX(xValue);
        invalidate();
    }

    private float clampX(float x) {
        if (data == null) return x;
        return Math.max(data.getXMin(), Math.min(x, Math.max(data.getXMin(), data.getXMax() - getVisibleXRange())));
    }

    /** Highlights these values without calling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        if (highs != null) {
            for (Highlight h : highs) {
                Entry e = entryFor(h);
                if (e != null) h.setDraw(pixelX(e.getX()), pixelY(e.getX(), e.getY()));
            }
        }
        invalidate();
    }

    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null ? null : entryFor(high);
        highlightValues(e == null ? null : new Highlight[]{high});
        if (callListener && listener != null) {
            if (e == null) listener.onNothingSelected();
            else listener.onValueSelected(e, high);
        }
    }

    private Entry entryFor(Highlight h) {
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXValue(h.getX());
    }

    private float pixelX(float x) {
        float[] pts = {x, 0f};
        transformer.pointValuesToPixel(pts);
        return pts[0];
    }

    private float pixelY(float x, float y) {
        float[] pts = {x, y};
        transformer.pointValuesToPixel(pts);
        return pts[1];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return false;
        float slop = 10 * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downLowestX = lowestX;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > slop) dragging = true;
                if (dragging && viewPortHandler.contentWidth() > 0) {
                    moveViewToX(downLowestX - (event.getX() - downX) / viewPortHandler.contentWidth() * getVisibleXRange());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTap) highlightValue(highlightAt(event.getX(), event.getY()), true);
                return true;
            default:
                return true;
        }
    }

    /** The entry of the data set nearest to the touch at the tapped x, or null. */
    private Highlight highlightAt(float px, float py) {
        if (viewPortHandler.contentWidth() <= 0) return null;
        // The tapped x is rounded to a whole number, and an entry must sit exactly there, so an
        // entry at a fractional x can never be tapped. The library picks the closest entry
        // instead.
        float x = Math.round(lowestX + (px - viewPortHandler.contentLeft()) / viewPortHandler.contentWidth() * getVisibleXRange());
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            Entry e = data.getDataSetByIndex(i).getEntryForXValue(x);
            if (e != null && Math.abs(pixelY(x, e.getY()) - py) < bestDistance) {
                bestDistance = Math.abs(pixelY(x, e.getY()) - py);
                best = new Highlight(x, i, 0);
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (data == null) {
            textPaint.setTextSize(12 * density);
            canvas.drawText(noDataText, getWidth() / 2f - textPaint.measureText(noDataText) / 2f, getHeight() / 2f, textPaint);
            return;
        }
        Paint paint = renderer.getPaintRender();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0) path.moveTo(pixelX(e.getX()), pixelY(e.getX(), e.getY()));
                else path.lineTo(pixelX(e.getX()), pixelY(e.getX(), e.getY()));
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        if (highlights != null) {
            for (Highlight h : highlights) {
                ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
                // Only the vertical highlight line is drawn; the horizontal one, which the library
                // also draws by default, never appears.
                if (set == null || !set.isVerticalHighlightIndicatorEnabled()) continue;
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(set.getHighlightLineWidth() * density);
                canvas.drawLine(h.getXPx(), viewPortHandler.contentTop(), h.getXPx(), viewPortHandler.contentBottom(), paint);
            }
        }
        xAxisRenderer.renderAxisLabels(canvas, lowestX, lowestX + getVisibleXRange(), density);
        if (marker != null && highlights != null) {
            for (Highlight h : highlights) {
                Entry e = entryFor(h);
                if (e == null) continue;
                marker.refreshContent(e, h);
                marker.draw(canvas, h.getXPx(), h.getYPx());
            }
        }
    }
}
