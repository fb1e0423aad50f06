/*
 * Drives the savings screen: it loads the member's savings, then shows one of four views: a
 * monthly chart with a pager of cards, a rotating-tip screen when savings are hidden, a commercial
 * notice, or a default view. getSavingsData fills savingsMonthly, savingsTotal and hideSavings,
 * and may chain to getTotalSavings before setData renders. On the chart, month i sits at x = i +
 * 1, with padding points at 0 and n + 1 and blank labels to match. The chart and the card pager
 * mirror each other's selection through selectedIndex, and isAutomaticSelection marks pager moves
 * made by code.
 */
package com.app.griddy.ui.home.savings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.components.WrapContentViewPager;
import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.Member;
import com.app.griddy.model.Saving;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.ui.shared.RatingDialog;
import com.app.griddy.ui.views.TipMessageView;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.DialogResponse;
import com.app.griddy.utils.Validation;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the tooltip button and the offline banner, and as the chart's
 * value-selection listener.
 */
public class SavingsFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {
    View view;
    LineChart chart;
    WrapContentViewPager viewPager;
    /**
     * Width of the chart's visible x range, in x units (one unit per month). It is 6.5 by default
     * and setGraphVisibleColumns lowers it to size + 1 when there are fewer than six months.
     */
    float noOfVisibleColumns = 6.5f;
    /**
     * Card index last reported to analytics, so selecting the same page again is not tracked twice
     * in a row.
     */
    int prevSelectedIndesOfCard = -1;

    /**
     * Dataset index of the state-average line. setGraphData adds it at position 0, and
     * setGraphSelection highlights dataset indices 0 and 1 together.
     */
    public static final int DATASET_TX_AVG = 0;
    public static final int DATASET_GRIDDY = 1;
    /**
     * Tips live in string resources named tip_1 to tip_49, and the rotation wraps modulo
     * TOTAL_TIPS + 1.
     */
    private final int TOTAL_TIPS = 49;// highest tip number

    private Context context;
    private Saving savingsTotal;
    private String residentialTotalSavings;
    private TextView txtTotalSavingsAmount;
    private TextView txtTotalSavingsSinceDate;
    private TextView txtGriddyAllInRateAmount;
    private TextView txtDollarSign, txtTipMessage, lblGriddyAlltimeRate;
    private ImageButton imgButtonTooltip;
    private LinearLayout llCommercial, llOfflineBanner, llGuestBanner, llHomeTypeDialog;
    private ArrayList<Saving> savingsMonthly;
    private APrefs pref = new APrefs();
    private Member currentMember;
    private ScrollView scrollViewSavings;
    private RelativeLayout rlSavingsNotAvailable;
    private FrameLayout flTipMessage;
    /**
     * Starts true, so until a response arrives the status bar and setData treat savings as hidden.
     */
    private boolean hideSavings = true;
    private View blurView;
    /**
     * Set only around setCurrentItem calls made by code, so onPageSelected skips the chart scroll
     * and the analytics event for them.
     */
    private boolean isAutomaticSelection = false;
    private ViewPager.OnPageChangeListener cardPageChangeListener;

    /**
     * Attaches an empty argument bundle.
     */
    public static SavingsFragment newInstance() {
        SavingsFragment fragment = new SavingsFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUi must run before anything below, since every later method reads the views it looks
        // up.
        this.view = inflater.inflate(R.layout.fragment_savings, container, false);
        context = getActivity();
        initUi();
        // setUserVisibleHint can arrive before the view exists; while context is still null it
        // skips loading, so the load happens here instead.
        if (isFragmentVisible) {
            setScreen();
            currentMember = pref.getCurrentMember();
            checkForGuest();
        }
        return this.view;
    }


    /**
     * Mirrors the last value passed to setUserVisibleHint. setScreen and the guest home-type
     * dialog both require it.
     */
    private boolean isFragmentVisible = false;

    /**
     * Runs each time the pager shows or hides this page. When shown after onCreateView (context
     * non-null), it refreshes the member, rebuilds the screen, shows the offline banner if there
     * is no network, and checks whether to prompt for a rating.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
        currentMember = pref.getCurrentMember();

        if (isVisibleToUser && context != null) {
            checkForGuest();
            setScreen();
            if (!ConnectivityStatus.isNetworkAvailable(context)) {
                App.showOfflineBanner(llOfflineBanner, true, null);
            }
            new RatingDialog(getActivity(), "Savings").checkToShowRatingDialog();
        }
    }

    /**
     * Looks up every view the other methods use, adds a TipMessageView that fills the tip frame,
     * and wires the tooltip, chart-selection and offline-banner listeners.
     */
    public void initUi() {

        chart = (LineChart) this.view.findViewById(R.id.chart);
        viewPager = (WrapContentViewPager) view.findViewById(R.id.viewPagerSavingsCards);
        txtTotalSavingsAmount = (TextView) view.findViewById(R.id.txtTotalSavingsAmount);
        txtTotalSavingsSinceDate = (TextView) view.findViewById(R.id.txtTotalSavingsSince);
        txtGriddyAllInRateAmount = (TextView) view.findViewById(R.id.txtAllTimeRateAmount);
        txtDollarSign = (TextView) view.findViewById(R.id.txtDollarSign);
        lblGriddyAlltimeRate = (TextView) view.findViewById(R.id.lblGriddyAllTimeRate);
        llCommercial = (LinearLayout) view.findViewById(R.id.llCommercial);
        scrollViewSavings = (ScrollView) view.findViewById(R.id.savingsScrollView);
        rlSavingsNotAvailable = (RelativeLayout) view.findViewById(R.id.savingsNotAvailableRL);
        flTipMessage = (FrameLayout) view.findViewById(R.id.tipMessageFL);
        txtTipMessage = (TextView) view.findViewById(R.id.txtTipMessage);
        llGuestBanner = (LinearLayout) view.findViewById(R.id.llGriddyGuestBanner);
        llHomeTypeDialog = (LinearLayout) view.findViewById(R.id.llHomeTypeDialog);
        blurView = view.findViewById(R.id.blurBackground);
        imgButtonTooltip = (ImageButton) view.findViewById(R.id.imgButtonToolTip);
        imgButtonTooltip.setOnClickListener(this);

        TipMessageView tipMessageView = new TipMessageView(getActivity());
        tipMessageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flTipMessage.addView(tipMessageView);


        this.chart.setOnChartValueSelectedListener(this);

        llOfflineBanner = (LinearLayout) view.findViewById(R.id.llOfflineBanner);
        llOfflineBanner.setOnClickListener(this);

    }

    /**
     * For guests it shows the guest banner. If the fragment is visible and the guest has no valid
     * home type, it blocks the background and opens the home-type dialog, and data loads only once
     * a type is chosen. Otherwise it loads data at once and clears the dialog and blur. Non-guests
     * only lose the banner; their data is loaded through setScreen.
     */
    public void checkForGuest() {
        if (App.isUserAGuest()) {
            llGuestBanner.setVisibility(View.VISIBLE);
            GriddyGuest.setUpGuestBanner(llGuestBanner, GriddyGuest.GUEST_BANNER_SAVINGS, getActivity());
            if (isFragmentVisible && (currentMember == null || !Validation.isValid(currentMember.getGuestHomeType()))) {
                Analytics.getInstance().trackGuestModals("homeSize", "savings");

                enableBackgroundViews(false);
                GriddyGuest.showHomeTypeDialog(view, context, new DialogResponse() {
                    @Override
                    public void onSelection(String txt) {
                        Analytics.getInstance().trackGuestUpdatHomesize(txt, "savings");
                        getData();
                        enableBackgroundViews(true);
                    }
                });
            } else {
                getData();
                llHomeTypeDialog.setVisibility(View.GONE);
                blurView.setVisibility(View.GONE);
                enableBackgroundViews(true);
            }
        } else {
            llGuestBanner.setVisibility(View.GONE);
        }
    }

    public void enableBackgroundViews(boolean enable) {
        viewPager.setPagingEnabled(enable);
        imgButtonTooltip.setEnabled(enable);
        view.findViewById(R.id.btnGoGriddy).setEnabled(enable);

        if (!enable) {
            // A touch listener that returns true consumes every event, so the scroll view cannot
            // move while the home-type dialog is up. Passing null in the other branch gives
            // scrolling back.
            scrollViewSavings.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            scrollViewSavings.setOnTouchListener(null);
        }

    }

    /**
     * Does nothing until the view, the member and visibility are all present. A residential meter
     * or a guest gets a data fetch, a member with no meter gets the default view, and any other
     * meter is treated as commercial.
     */
    public void setScreen() {
        if (view == null || currentMember == null || !isFragmentVisible) {
            return;
        }
        if ((currentMember.getMeter() != null && currentMember.getMeter().getRateClass().equals("residential")) || App.isUserAGuest()) {
            getData();
        } else if (currentMember.getMeter() == null) {
            setDefualtScreen();
        } else {
            setCommercialScreen();
        }
    }


    public void setDefualtScreen() {
        scrollViewSavings.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the residential scroll view and shows the commercial layout with its own status bar.
     */
    public void setCommercialScreen() {
        llCommercial.setVisibility(View.VISIBLE);
        scrollViewSavings.setVisibility(View.GONE);
        Analytics.getInstance().trackPageView("Bus Savings", getActivity());
        setStatusBar(R.id.commercialStatusBarLL);

    }

    /**
     * Shows the community total instead of the member's own figures and hides the chart, cards and
     * rate. It also picks the tip of the day.
     */
    public void setSavingsNotAvailableScreen() {
        txtTotalSavingsSinceDate.setText(getActivity().getString(R.string.total_member_savings));
        txtGriddyAllInRateAmount.setVisibility(View.GONE);
        lblGriddyAlltimeRate.setVisibility(View.GONE);
        txtTotalSavingsAmount.setText(AUtils.formatNumberWithCommas(residentialTotalSavings));
        rlSavingsNotAvailable.setVisibility(View.VISIBLE);
        chart.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String preDate = pref.get("TIP_MESSAGE_LAST_SHOWN_DATE", "");
        int currentTip = pref.get("TIP_MESSAGE_NO", -1);
        // The tip advances only once per calendar day. A stored -1 (never shown) becomes 0 and is
        // bumped to 1. A stored 49 becomes 50 % 50 = 0, which also maps to 1. On the same day the
        // stored number is reused.
        if (!currentDate.equals(preDate)) {
            currentTip++;
            currentTip = currentTip % (TOTAL_TIPS + 1);
            if (currentTip <= 0)
                currentTip = 1;
        }

        String tipName = "tip_" + currentTip;
        // Resolves the resource id from the built name at run time, so a tip_N string must exist
        // for every number from 1 to TOTAL_TIPS.
        int resourceID = getResources().getIdentifier(tipName, "string", getActivity().getPackageName());
        String message = getString(resourceID);
        txtTipMessage.setText(message);
        pref.setString("TIP_MESSAGE_LAST_SHOWN_DATE", currentDate);
        pref.setInt("TIP_MESSAGE_NO", currentTip);

        Analytics.getInstance().trackPageView("Resi Savings Prologue", getActivity());
    }

    /**
     * A disconnected meter takes priority and shows the inactive-meter notice. Failing that, a
     * residential meter with hidden savings shows the savings-will-appear notice. Any other case
     * hides the bar.
     */
    public void setStatusBar(int statusBarId) {
        LinearLayout statusBar = (LinearLayout) view.findViewById(statusBarId);
        TextView txtMessage = (TextView) statusBar.findViewById(R.id.txtStatusBar);
        if (currentMember != null && currentMember.getMeter() != null && currentMember.getMeter().getStatus().getStatus().equals("disconnected")) {
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackground(getResources().getDrawable(R.drawable.rec_statement_page_inactive_meter));
            txtMessage.setText(getString(R.string.meter_no_loger_active));
            txtMessage.setTextColor(getResources().getColor(R.color.cherry));
        } else if (hideSavings && currentMember != null && currentMember.getMeter() != null && currentMember.getMeter().getRateClass().equals("residential")) {
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackground(getResources().getDrawable(R.drawable.rec_statement_page_notice));
            txtMessage.setText(getString(R.string.savings_will_appear));
        } else {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * The shared rendering entry for both response paths. Any exception while rendering is printed
     * rather than propagated out of the data callback.
     */
    public void setData() {
        try {
            setStatusBar(R.id.residentialStatusBarLL);
            llCommercial.setVisibility(View.GONE);
            scrollViewSavings.setVisibility(View.VISIBLE);
            if (hideSavings) {
                setSavingsNotAvailableScreen();
            } else {
                setSavingsScreen();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from savingsTotal and, when monthly data exists, builds the chart and the
     * card pager, then selects the latest month on both.
     */
    public void setSavingsScreen() {
        if (savingsTotal != null) {

            float savings = Float.valueOf(savingsTotal.getSavings());
            // A negative total is shown as a "-$" prefix with the absolute amount; for example,
            // -12.5 shows "-$" followed by the formatted 12.5.
            txtDollarSign.setText(savings < 0 ? "-$" : "$");
            txtTotalSavingsAmount.setText(savings < 0 ? AUtils.formatFloatingPointNumberWithCommas(AUtils.formatToTwoDecimalPoint(savings * -1)) : AUtils.formatFloatingPointNumberWithCommas(AUtils.formatToTwoDecimalPoint(savings)));
            txtGriddyAllInRateAmount.setText(AUtils.formatEnergyPrice(savingsTotal.getGriddyAllInRate()));
            String guestText = getString(R.string.guest_savings_msg);
            // Guests get a fixed message. A disconnected meter gets a start-to-end date range, and
            // any other meter gets "since" its start date.
            String addreddText = App.isUserAGuest() ? guestText : currentMember.getMeter().getStatus().getStatus().equals("disconnected") ? getActivity().getString(R.string.your_total_savings_from) + getFormattedDate(currentMember.getMeter().getStartDate()) + " " + getActivity().getString(R.string.to) + " " + getFormattedDate(currentMember.getMeter().getEndDate()) : getActivity().getString(R.string.your_total_savings_since) + getFormattedDate(currentMember.getMeter().getStartDate());

            txtTotalSavingsSinceDate.setText(addreddText);

        }
        if (savingsMonthly != null && savingsMonthly.size() > 0) {
            chart.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            rlSavingsNotAvailable.setVisibility(View.GONE);
            showGraph();
            CardFragmentPagerAdapter fragmentPagerAdapter = new CardFragmentPagerAdapter(getChildFragmentManager(), savingsMonthly, AUtils.dpToPixels(1, getActivity()));
            ShadowTransformer fragmentCardShadowTransformer = new ShadowTransformer(viewPager, fragmentPagerAdapter);
            fragmentCardShadowTransformer.enableScaling(true);
            viewPager.setAdapter(fragmentPagerAdapter);
            viewPager.setPageTransformer(false, fragmentCardShadowTransformer);
            viewPager.setOffscreenPageLimit(3);
            // A negative page margin makes neighbouring cards overlap the current one.
            viewPager.setPageMargin(AUtils.convertDip2Pixels(getActivity(), -15));
            viewPager.setDurationScroll(600);
            // Jumps to the last card without triggering the chart scroll or analytics. Then it
            // highlights x = size, which is where the last month sits, since month i is plotted at
            // i + 1.
            isAutomaticSelection = true;
            viewPager.setCurrentItem(savingsMonthly.size() - 1);
            isAutomaticSelection = false;
            setGraphSelection(savingsMonthly.size());
            // setSavingsScreen runs again on every reload, so the previous listener is removed
            // first to keep only one listener attached.
            if (cardPageChangeListener != null) {
                viewPager.removeOnPageChangeListener(cardPageChangeListener);
            }
            cardPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Card i maps to chart x = i + 1.
                    setGraphSelection(i + 1);
					if (!isAutomaticSelection) {
						// moveViewToX puts the viewport's left edge at that x, so the selected
						// month appears one column in from the left.
						chart.moveViewToX(selectedIndex - 1);
						if (i != prevSelectedIndesOfCard) {
							Analytics.getInstance().trackEventSavingsDetails("card", savingsMonthly.get(i).getPeriod());
							prevSelectedIndesOfCard = i;
						}
					}
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
            viewPager.addOnPageChangeListener(cardPageChangeListener);
			Analytics.getInstance().trackPageView("Resi Savings", getActivity());
        }
    }

    /**
     * Order matters: the visible column count must be set before setGraphData (the highlight
     * width) and setGraphProperties (the viewport offsets), because both read it.
     */
    public void showGraph() {
        setGraphVisibleColumns();
        setupGraphXAxis();
        setupGraphYAxis();
        setGraphData();
        setGraphProperties();
        chart.invalidate();

    }


    private float selectedIndex;

    /**
     * For example, 3 months gives 4 visible columns, which covers the three months plus the
     * padding points. Six or more months keeps the current value.
     */
    public void setGraphVisibleColumns() {
        if (savingsMonthly.size() < 6) {
            noOfVisibleColumns = savingsMonthly.size() + 1;
        }
    }

    public void setGraphProperties() {
        // Equal minimum and maximum lock the visible range, so the chart scrolls but never zooms.
        chart.setVisibleXRange(noOfVisibleColumns, noOfVisibleColumns);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.marker_view_griddy);
        // Shifts the marker by half its size to centre it on the selected point.
        mv.setOffset(new MPPointF(-(mv.getWidth() / 2), -(mv.getHeight() / 2)));
        chart.setMarker(mv);

        // enable/disable highlight fedbacks
        chart.setHighlightPerTapEnabled(true);
        chart.setLayerType(View.LAYER_TYPE_NONE, null);
        // Gives the lines a drop shadow drawn through the renderer's paint.
        chart.getRenderer().getPaintRender().setShadowLayer(15, 1, 12, ContextCompat.getColor(getContext(), R.color.netrual01_30));


        float deviceWidthInDP = getDeviceWidth();
        float offsetPercent = 0;
        // Divisor for the negative side offsets, which stretch the plot past both view edges. 4
        // columns gives 1, 5 gives 2, and anything else (including the default 6.5) gives 3. For
        // example, a width of 360 at 6.5 columns gives offsets of -120 on each side.
        if (noOfVisibleColumns < 6 && noOfVisibleColumns > 3) {
            offsetPercent = (noOfVisibleColumns - 3);
        } else {
            offsetPercent = 3;
        }

        chart.setViewPortOffsets(-deviceWidthInDP / offsetPercent, 0f, -deviceWidthInDP / offsetPercent, 0f);
        // Scrolls past the last month so the newest data is in view when the chart first appears.
        chart.moveViewToX(savingsMonthly.size() + 2);
        chart.setNoDataText(" ");
        trackGraphScroll();
    }

    /**
     * Logs one scroll event when a touch moves more than 20 px horizontally between down and up.
     * Returning false leaves the chart's own touch handling intact.
     */
    public void trackGraphScroll() {
        chart.setOnTouchListener(new View.OnTouchListener() {
            private float startX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x2 = event.getX();
                    if (Math.abs(startX - x2) > 20) {
                        Analytics.getInstance().trackEvent("savingsGraphScroll");
                    }
                }
                return false;
            }
        });
    }

    public void setupGraphXAxis() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(14f);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral02));
        xAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Gilroy-Medium.otf"));
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.neutral05));
        xAxis.setGridLineWidth(1f);
        xAxis.setYOffset(10);
        // Granularity 1 keeps labels on whole x values, which index the labels array.
        xAxis.setGranularity(1f); // one label per month
        final String[] labels = getBottomLabels();
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // x values are 0 to n + 1 and index getBottomLabels directly. Anything out of
                // range falls back to the blank label at index 0.
                return value < labels.length ? labels[(int) value] : labels[0];
            }
        };
        xAxis.setValueFormatter(formatter);
        // Starts with selection index 0; setGraphSelection replaces this renderer with one that
        // carries the selected index.
        customXAxisRenderer xAxisRenderer1 = new customXAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(null), 0);
        chart.setXAxisRenderer(xAxisRenderer1);
    }


    public void setupGraphYAxis() {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);
        // A floor of 0 works with getXaxisOffset, which shifts every value up so the lowest one
        // plots above zero.
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Builds the state-average dataset (no highlight) and the Griddy dataset. The Griddy dataset's
     * vertical highlight is widened by calculateHighlightLineWidth so the selected month shows as
     * a column.
     */
    public void setGraphData() {
        LineDataSet txAvgSet, griddySet;
        txAvgSet = new LineDataSet(getDataEntries(DATASET_TX_AVG), "");
        txAvgSet.setColor(ContextCompat.getColor(getActivity(), R.color.neutral03));
        txAvgSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_grey));
        txAvgSet.setDrawHighlightIndicators(false);
        txAvgSet = setCommonLineDataSetProperties(txAvgSet);


        griddySet = new LineDataSet(getDataEntries(DATASET_GRIDDY), "");
        griddySet.setColor(ContextCompat.getColor(getActivity(), R.color.griddyPink));
        griddySet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_red));
        griddySet = setCommonLineDataSetProperties(griddySet);
        griddySet.setDrawVerticalHighlightIndicator(true);
        griddySet.setDrawHorizontalHighlightIndicator(false);
        griddySet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.white_30));
        griddySet.setHighlightLineWidth(calculateHighlightLineWidth());

        List<ILineDataSet> lineDataSet = new ArrayList<>();
        lineDataSet.add(0, txAvgSet);
        lineDataSet.add(1, griddySet);
        LineData lineData = new LineData(lineDataSet);
        chart.setData(lineData);
    }

    /**
     * Returns the same instance it was given, so callers can chain or reassign.
     */
    public LineDataSet setCommonLineDataSetProperties(LineDataSet lineDataSet) {
        lineDataSet.setLineWidth(2f);
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    /**
     * The width is deviceWidth / 100 * (120 / columnWidth), with columnWidth trimmed for small
     * counts. At 360 dp: 6.5 columns gives 3.6 * 18.46 ≈ 66.5, 5 columns uses 4.65 and gives ≈
     * 92.9, and 4 columns uses 3.05 and gives ≈ 141.6.
     */
    public float calculateHighlightLineWidth() {
        float deviceWidth = getDeviceWidth();
        float lineWidth = 0;
        float columnWidth = noOfVisibleColumns;
        if (noOfVisibleColumns < 5) {
            columnWidth = noOfVisibleColumns - 0.95f;
        } else if (noOfVisibleColumns == 5) {
            columnWidth = noOfVisibleColumns - 0.35f;
        }
        lineWidth = deviceWidth / 100;
        lineWidth = lineWidth * (120 / columnWidth);
        return lineWidth;
    }

    /**
     * Width in dp: for example, 1080 px at density 3 gives 360.
     */
    public float getDeviceWidth() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels / displayMetrics.density;
        return width;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Taps on the padding points at x = 0 and x = n + 1 keep the previous month selected. A
        // real month is highlighted, scrolled into view if it sits near an edge, and mirrored on
        // the pager without firing the card analytics.
        if (h.getX() == 0 || h.getX() == savingsMonthly.size() + 1) {
            setGraphSelection(selectedIndex);
        } else {
            setGraphSelection(h.getX());
            moveGraphViwForOffscreenSelection(h.getXPx());
            isAutomaticSelection = true;
            viewPager.setCurrentItem((int) h.getX() - 1, true);
            isAutomaticSelection = false;

        }
		// Reports the period of whichever month ends up selected; selectedIndex - 1 turns the
		// chart x back into a list index.
		Analytics.getInstance().trackEventSavingsDetails("graph", savingsMonthly.get((int) selectedIndex - 1).getPeriod());
    }

    /**
     * Within 100 px of either edge, the chart scrolls so the month sits one column inside that
     * edge. For example, selectedIndex 8 with 6.5 columns moves the left edge to 2.5, so the right
     * edge is at 9.
     */
    public void moveGraphViwForOffscreenSelection(float Xpix) {
        if (Xpix < 100) {
            chart.moveViewToX(selectedIndex - 1);
        } else if (Xpix > getContext().getResources().getDisplayMetrics().widthPixels - 100) {
            chart.moveViewToX(selectedIndex - noOfVisibleColumns + 1);
        }
    }

    /**
     * Highlights the same x on both datasets (indices 0 and 1) and rebuilds the x-axis renderer
     * with that index. It also records the index, which the pager, the padding-point taps and
     * onNothingSelected read later.
     */
    public void setGraphSelection(float index) {
        Highlight h = new Highlight(index, 0, 0);
        Highlight h1 = new Highlight(index, 1, 0);
        chart.highlightValues(new Highlight[]{h, h1}); // highlight
        customXAxisRenderer xAxisRenderer2 = new customXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(null), index);
        chart.setXAxisRenderer(xAxisRenderer2);
        selectedIndex = index;
    }

    /**
     * Called when a tap clears the highlight; re-applying the stored index keeps a month always
     * selected.
     */
    @Override
    public void onNothingSelected() {
        setGraphSelection(selectedIndex);
    }

    /**
     * Builds ten entries at x 1 to 10. Each y is a running total starting at 2, with random
     * increments whose bound alternates between randomFactor and randomFactor - 50, so
     * randomFactor must be above 50 for Random.nextInt to accept the bound.
     */
    public List<Entry> getDummyDataEntries(int randomFactor) {
        Random random = new Random();
        List<Entry> yVality = new ArrayList<>();
        int xvalue = 0, yValue = 0;
        for (int i = 0; i < 10; i++) {
            xvalue = i + 1;
            yVality.add(new Entry(xvalue, yValue + 2));
            yValue += i % 2 == 0 ? random.nextInt(randomFactor) : random.nextInt(randomFactor - 50);
        }
        return yVality;
    }

    /**
     * Plots one point per month at x = i + 1, shifted up by the shared offset. The first value is
     * repeated at x = 0 and the last at x = n + 1 so the filled line runs through the padding
     * columns. For example, 3 months yields x 0, 1, 2, 3, 4, and a single month yields 0, 1, 2. An
     * unknown type gives y = 0.
     */
    public List<Entry> getDataEntries(int type) {
        List<Entry> yVality = new ArrayList<>();
        int xvalue = 0;
        float offset = getXaxisOffset();
        for (int i = 0; i < savingsMonthly.size(); i++) {
            xvalue = i + 1;
            float value = 0;
            float yValue;
            if (type == DATASET_GRIDDY) {
                value = Float.valueOf(savingsMonthly.get(i).getGriddyAllInCost());
                yValue = value + offset;
            } else if (type == DATASET_TX_AVG) {
                value = Float.valueOf(savingsMonthly.get(i).getEiaCosts());
                yValue = value + offset;
            } else {
                yValue = 0;
            }
            if (i == 0) {
                yVality.add(new Entry((float) 0, yValue));
                yVality.add(new Entry(xvalue, yValue));
                if (savingsMonthly.size() == 1) yVality.add(new Entry(xvalue + 1, yValue));
            } else if (i == savingsMonthly.size() - 1) {
                yVality.add(new Entry((float) xvalue, yValue));
                yVality.add(new Entry(xvalue + 1, yValue));
            } else {
                yVality.add(new Entry(xvalue, yValue));
            }
        }
        return yVality;
    }


    /**
     * Both extremes start at 0, so the span always includes zero. The offset lifts the lowest cost
     * to 20% of the span above zero. For example, costs from -10 to 90 give a span of 100, so
     * percent = 20 and offset = 10 + 20 = 30.
     */
    public float getXaxisOffset() {
        float hightestValue = 0;
        float lowestValue = 0;
        for (Saving saving : savingsMonthly) {
            float griddyCost = Float.valueOf(saving.getGriddyCosts());
            float eiaCost = Float.valueOf(saving.getEiaCosts());
            if (griddyCost < lowestValue) {
                lowestValue = griddyCost;
            }
            if (eiaCost < lowestValue) {
                lowestValue = eiaCost;
            }
            if (griddyCost > hightestValue) {
                hightestValue = griddyCost;
            }

            if (eiaCost > hightestValue) {
                hightestValue = eiaCost;
            }
        }

        float percent = ((hightestValue - lowestValue) / 100) * 20;
        float offset = (lowestValue * -1) + percent;
        return offset;
    }

    public String[] getBottomLabels() {
        // Slots 0 and n + 1 stay blank to match the padding points added in getDataEntries.
        String[] monthLabels = new String[savingsMonthly.size() + 2];// adding 2 extra value back side for proper alignment of scrolling bars
        monthLabels[0] = "";
        monthLabels[savingsMonthly.size() + 1] = "";
        for (int i = 0; i < savingsMonthly.size(); i++) {
            monthLabels[i + 1] = getFormattedMonth(savingsMonthly.get(i).getPeriod());
        }
        return monthLabels;

    }

    /**
     * Parses yyyy-MM-dd and returns the abbreviated month name in the default locale, or an empty
     * label if parsing fails.
     */
    public String getFormattedMonth(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            return new SimpleDateFormat("MMM").format(d);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgButtonToolTip:
                DialogManager.openToolTipDialog(DialogManager.TOOLTIP_SAVINGS, getActivity());
                break;

            case R.id.llOfflineBanner:
                offlineBannerClick();
                break;
        }
    }

    /**
     * Hides the banner and retries the load after one second, posted to a Handler on the calling
     * thread.
     */
    public void offlineBannerClick() {
        App.showOfflineBanner(llOfflineBanner, false, null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 1000);
    }

    private void getData() {
        getSavingsData();
    }

    /**
     * Shows a progress dialog, then fetches the savings for the current member. With savings
     * visible it renders and dismisses the dialog here. With them hidden it chains to
     * getTotalSavings, which dismisses the dialog itself. Any failure falls back to the default
     * view.
     */
    private void getSavingsData() {
        App.showProgressDialog(getActivity());
        String user_id = GDDataManager.get().getMe().getMemberId();
        GDDataManager.get().getSavings(user_id, new DataCallBack() {
            @Override
            public void update(DataUpdate result) {
                if (result != null && (result.code == 0) && result.data != null) {
                    savingsMonthly = GDParser.parseAndGetSavingsMonthly((JsonObject) result.data);
                    savingsTotal = GDParser.parseAndGetSavingsTotal((JsonObject) result.data);
                    hideSavings = GDParser.getHideSavingsFlag((JsonObject) result.data);
                    if (!hideSavings) {
                        setData();
                        App.dismissProgressDialog();
                    } else {
                        getTotalSavings();
                    }
                    // Shows the offline banner when the response came from cache, along with that
                    // cache's date.
                    App.showOfflineBanner(llOfflineBanner, result.fromCache, result.lastCacheDate);
                } else {
                    setDefualtScreen();
					App.dismissProgressDialog();
					Analytics.getInstance().trackEventRequestFailed("savings", "analytics/savings", result != null ? result.message : null);
                }
            }
        });
    }

    /**
     * Fetches the community total used by the savings-not-available screen, then renders. The
     * progress dialog is dismissed after either outcome.
     */
    private void getTotalSavings() {
        GDDataManager.get().getTotalSavings(new DataCallBack() {
            @Override
            public void update(DataUpdate result) {
                if (result != null && (result.code == 0) && result.data != null) {
                    residentialTotalSavings =GDParser.parseAndGetResTotalSavings((JsonObject) result.data);
                    setData();
                    App.showOfflineBanner(llOfflineBanner, result.fromCache, result.lastCacheDate);
                } else {
                    setDefualtScreen();
                    Analytics.getInstance().trackEventRequestFailed("savings", "analytics/total_savings", result != null ? result.message : null);
                }
                App.dismissProgressDialog();
            }
        });
    }


    /**
     * Converts yyyy-MM-dd into MM/dd/yy, or returns an empty string if parsing fails.
     */
    public String getFormattedDate(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            return new SimpleDateFormat("MM/dd/yy").format(d);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


}
