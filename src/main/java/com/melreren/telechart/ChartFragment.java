/*
 * Shows a scrolling list of charts in a RecyclerView, with a toolbar button that switches between
 * a day and a night theme. The first time a view is built, no adapter exists yet, so refresh
 * starts a background load and shows a tinted progress bar; setItems later hides the bar and fills
 * the adapter's list. The instance is retained, so the adapter survives view recreation and is
 * attached to each new list instead of reloading. A theme toggle stores the new mode, then
 * changeAnimation sends a ThemeEvent to every row and fades the toolbar, background, icon and
 * system bar colors together. load and setZoom pass per-chart work to a background task, or to the
 * rows as a ZoomEvent.
 */
package com.melreren.telechart;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melreren.charts.StatsData;
import com.melreren.charts.listeners.LoadChartListener;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.telechart.adapters.ChartAdapter;
import com.melreren.telechart.events.ThemeEvent;
import com.melreren.telechart.events.ZoomEvent;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.tasks.LoadChartAsyncTask;
import com.melreren.telechart.tasks.LoadChartsAsyncTask;
import com.melreren.telechart.utils.AndroidUtils;
import com.melreren.telechart.utils.PreferencesHelper;

import java.util.ArrayList;

/**
 * Acts as the LoadChartListener handed to the adapter, so chart rows can call back into load.
 */
public class ChartFragment extends Fragment implements LoadChartListener {
    private static final String TAG = "ChartFragment";

    private FrameLayout toolbarContainer, themeButton;
    private FrameLayout mainLayout;
    private ImageView themeImage;
    private ProgressBar serviceProgressBar;
    private TextView toolbarTitleView;
    private RecyclerView recyclerView;

    /**
     * Holds the list load that is running so refresh can cancel it before starting another; null
     * until the first refresh.
     */
    private LoadChartsAsyncTask loadChartsAsyncTask = null;

    /**
     * Created once per fragment instance. Because the instance is retained, the adapter outlives
     * its views and keeps its items across configuration changes.
     */
    private ChartAdapter adapter;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;

    /**
     * Initializes the utility classes with the application context, which outlives this fragment,
     * and retains the instance so the adapter field survives activity recreation. Initialization
     * is skipped when no context is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();
        if (context != null) {
            AndroidUtils.init(context.getApplicationContext());
            ChartUtils.init(context.getApplicationContext());
        }
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    /**
     * Only inflates the layout and caches its views. A view may be null if the layout lacks its
     * id, which is why later code checks before using it.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart, container, false);

        toolbarContainer = rootView.findViewById(R.id.toolbarContainer);
        themeButton = rootView.findViewById(R.id.themeButton);
        themeImage = rootView.findViewById(R.id.themeImage);
        serviceProgressBar = rootView.findViewById(R.id.progressBar);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        toolbarTitleView = rootView.findViewById(R.id.toolbarTitle);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fonts are loaded from assets on every view creation and passed to the adapter below, so
        // a reused adapter also gets the typefaces of the current view.
        typefaceRegular = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/rregular.ttf");
        typefaceMedium = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/rmedium.ttf");

        if (themeButton != null) {
            // Tints the theme icon and the toolbar title from the current theme's attributes, so
            // the first frame matches the stored mode.
            final int themeResource = ThemeManager.getThemeResource(getActivity());
            final int moonColor = AndroidUtils.getColorByAttr(getActivity().getApplicationContext(), themeResource, ThemeManager.ATTR_MOON_COLOR);
            final int textToolbarColor = AndroidUtils.getColorByAttr(getActivity().getApplicationContext(), themeResource, ThemeManager.ATTR_TOOLBAR_TEXT_COLOR);

            themeImage.setColorFilter(moonColor);
            if (toolbarTitleView != null)
                toolbarTitleView.setTextColor(textToolbarColor);
            themeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the stored mode, with day as the default. The old theme resource is
                    // captured before the preference and ThemeManager.themeMode change, so the
                    // pair passed to changeAnimation spans the switch.
                    final int theme = PreferencesHelper.getInt(getActivity().getApplicationContext(), PreferencesHelper.PREF_KEY_THEME, PreferencesHelper.PREF_KEY_THEME_DAY);
                    final int oldResource = ThemeManager.getThemeResource(getActivity());

                    // Any stored value other than day is treated as night here, so the toggle always
                    // lands on day or night.
                    if (theme == PreferencesHelper.PREF_KEY_THEME_DAY) {
                        AndroidUtils.clearLightStatusBar(getActivity().getWindow().getDecorView());
                        PreferencesHelper.putInt(getActivity().getApplicationContext(), PreferencesHelper.PREF_KEY_THEME, PreferencesHelper.PREF_KEY_THEME_NIGHT);
                        ThemeManager.themeMode = PreferencesHelper.PREF_KEY_THEME_NIGHT;
                    } else {
                        AndroidUtils.setLightStatusBar(getActivity().getWindow().getDecorView(), getActivity());
                        PreferencesHelper.putInt(getActivity().getApplicationContext(), PreferencesHelper.PREF_KEY_THEME, PreferencesHelper.PREF_KEY_THEME_DAY);
                        ThemeManager.themeMode = PreferencesHelper.PREF_KEY_THEME_DAY;
                    }

                    // Resolved after both the preference and themeMode are written, so any lookup
                    // based on them sees the new mode.
                    final int newResource = ThemeManager.getThemeResource(getActivity());
                    changeAnimation(oldResource, newResource);
                }
            });
        }

        if (toolbarTitleView != null) {
            toolbarTitleView.setTypeface(typefaceMedium);
            toolbarTitleView.setText(getString(R.string.chart_fragment_name));
            // Set again from the title view's own context. This also covers layouts without a
            // theme button, where the block above is skipped.
            toolbarTitleView.setTextColor(AndroidUtils.getColorByAttr(
                            toolbarTitleView.getContext(),
                            ThemeManager.getThemeResource(toolbarTitleView.getContext()),
                            ThemeManager.ATTR_TOOLBAR_TEXT_COLOR));
        }

        // wasReused is false only when this instance has no adapter yet, which is its first view
        // creation; in that case a load starts at the end. A retained instance that recreates its
        // view keeps its items and skips the reload.
        boolean wasReused = true;
        if (adapter == null) {
            wasReused = false;
            adapter = new ChartAdapter();
        }

        adapter.setTypefaces(typefaceRegular, typefaceMedium);

        if (recyclerView != null) {
            // A freshly inflated RecyclerView has neither a layout manager nor an adapter, so both
            // are attached here, and the retained adapter is reattached to each new view.
            if (recyclerView.getLayoutManager() == null) {
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
            }

            if (recyclerView.getAdapter() == null)
                recyclerView.setAdapter(adapter);

            // A fixed size lets item changes skip relayout of the list itself. Up to 10 offscreen
            // rows stay bound, so scrolling back does not rebind their charts.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(10);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }

        // Set on every view creation, so the adapter's listener always points at this instance.
        if (adapter != null)
            adapter.setLoadChartListener(this);

        if (!wasReused)
            refresh();
    }

    /**
     * Cancels any earlier list load, allowing interruption, before starting a new one. Only the
     * newest task is tracked, and an earlier one is asked to stop.
     */
    private void refresh() {
        if (loadChartsAsyncTask != null) {
            loadChartsAsyncTask.cancel(true);
            loadChartsAsyncTask = null;
        }
        showServiceProgress();
        loadChartsAsyncTask = new LoadChartsAsyncTask(this);
        loadChartsAsyncTask.execute();
    }

    /**
     * Replaces the adapter's whole list and redraws every row; a null argument just clears the
     * list. The progress bar is hidden in both cases. Expects onViewCreated to have run, since the
     * adapter is created there.
     */
    public void setItems(final ArrayList<StatsData> items) {
        hideServiceProgress();
        if (items != null) {
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        } else {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both ids are theme styles. Each color is looked up once in the old style and once in the new
     * style, then animated between the two.
     */
    private void changeAnimation(final int oldResource, final int newResource) {
        // Rows are told first, through a ThemeEvent payload, so they can recolor themselves
        // instead of doing a full rebind. Skipped when the list is empty.
        if (adapter != null && adapter.items.size() > 0)
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), new ThemeEvent(oldResource, newResource));

        // Without an attached activity no colors can be resolved, so only the row update above
        // takes place.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final int moonColorFrom = AndroidUtils.getColorByAttr(activity, oldResource, ThemeManager.ATTR_MOON_COLOR);
        final int moonColorTo = AndroidUtils.getColorByAttr(activity, newResource, ThemeManager.ATTR_MOON_COLOR);
        final int undercardColorBarFrom = AndroidUtils.getColorByAttr(activity, oldResource, ThemeManager.ATTR_UNDER_CARD_COLOR);
        final int undercardColorBarTo = AndroidUtils.getColorByAttr(activity, newResource, ThemeManager.ATTR_UNDER_CARD_COLOR);
        final int textToolbarColorFrom = AndroidUtils.getColorByAttr(activity, oldResource, ThemeManager.ATTR_TOOLBAR_TEXT_COLOR);
        final int textToolbarColorTo = AndroidUtils.getColorByAttr(activity, newResource, ThemeManager.ATTR_TOOLBAR_TEXT_COLOR);
        final int backgroundToolbarColorFrom = AndroidUtils.getColorByAttr(activity, oldResource, ThemeManager.ATTR_TOOLBAR_COLOR);
        final int statusColorBarFrom = AndroidUtils.getColorByAttr(activity, oldResource, ThemeManager.ATTR_STATUS_COLOR);
        final int backgroundCardFrom = AndroidUtils.getColorByAttr(activity, oldResource, ThemeManager.ATTR_CARD_COLOR);
        final int toolbarColorTo = AndroidUtils.getColorByAttr(activity, newResource, ThemeManager.ATTR_TOOLBAR_COLOR);
        final int statusColorBarTo = AndroidUtils.getColorByAttr(activity, newResource, ThemeManager.ATTR_STATUS_COLOR);
        final int colorCardTo = AndroidUtils.getColorByAttr(activity, newResource, ThemeManager.ATTR_CARD_COLOR);

        ValueAnimator colorFrom = ValueAnimator.ofObject(new ArgbEvaluator(), moonColorFrom, moonColorTo);
        colorFrom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (themeImage != null)
                    themeImage.setColorFilter((int) animator.getAnimatedValue());
            }

        });

        // Fades the toolbar container background from the old toolbar color to the new one.
        ValueAnimator todayPeriodIndicatorColor = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundToolbarColorFrom, toolbarColorTo);
        todayPeriodIndicatorColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (toolbarContainer != null)
                    toolbarContainer.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });

        ValueAnimator textToolbarColor = ValueAnimator.ofObject(new ArgbEvaluator(), textToolbarColorFrom, textToolbarColorTo);
        textToolbarColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (toolbarTitleView != null)
                    toolbarTitleView.setTextColor((int) animator.getAnimatedValue());
            }

        });

        ValueAnimator backgroundCardColor = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundCardFrom, colorCardTo);
        backgroundCardColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (mainLayout != null)
                    mainLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });

        // Status and navigation bar colors can only be set on API 21 and later, so older devices
        // animate just the four in-window colors.
        final AnimatorSet animatorSet = new AnimatorSet();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator statusColorBar = ValueAnimator.ofObject(new ArgbEvaluator(), statusColorBarFrom, statusColorBarTo);
            statusColorBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    AndroidUtils.setColorStatusBar(getActivity(), (int) animator.getAnimatedValue());
                }

            });

            ValueAnimator undercardColorBar = ValueAnimator.ofObject(new ArgbEvaluator(), undercardColorBarFrom, undercardColorBarTo);
            undercardColorBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    AndroidUtils.setColorNavigationBar(getActivity(), (int) animator.getAnimatedValue());
                }

            });

            // All six animators start together and share the duration set on the set below.
            animatorSet.playTogether(todayPeriodIndicatorColor, backgroundCardColor, statusColorBar, undercardColorBar, textToolbarColor, colorFrom);
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (themeImage != null)
                        themeImage.setColorFilter(moonColorTo);
                    if (toolbarContainer != null)
                        toolbarContainer.setBackgroundColor(toolbarColorTo);
                    if (mainLayout != null)
                        mainLayout.setBackgroundColor(colorCardTo);
                    if (themeImage != null)
                        themeImage.setColorFilter(moonColorTo);
                    if (toolbarTitleView != null)
                        toolbarTitleView.setTextColor(textToolbarColorTo);

                    // System bar colors are finalized here as well, matching the two extra
                    // animators in this branch.
                    AndroidUtils.setColorStatusBar(getActivity(), statusColorBarTo);
                    AndroidUtils.setColorNavigationBar(getActivity(), undercardColorBarTo);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        } else {
            // Same fade without the system bar colors; its end listener finalizes only the
            // in-window colors.
            animatorSet.playTogether(todayPeriodIndicatorColor, backgroundCardColor, textToolbarColor, colorFrom);
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (themeImage != null)
                        themeImage.setColorFilter(moonColorTo);
                    if (toolbarContainer != null)
                        toolbarContainer.setBackgroundColor(toolbarColorTo);
                    if (mainLayout != null)
                        mainLayout.setBackgroundColor(colorCardTo);
                    if (themeImage != null)
                        themeImage.setColorFilter(moonColorTo);
                    if (toolbarTitleView != null)
                        toolbarTitleView.setTextColor(textToolbarColorTo);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        }

        // The duration given to the set applies to each of its child animators.
        animatorSet.setDuration(AndroidUtils.CHANGE_THEME_ANIM_DURATION);
        animatorSet.start();
    }

    /**
     * Shows an indeterminate spinner tinted with the theme's toolbar color. MULTIPLY scales each
     * channel of the drawable by that color. If the attribute is missing, white is used, which
     * leaves the drawable unchanged.
     */
    private void showServiceProgress() {
        if (serviceProgressBar != null) {
            serviceProgressBar.setVisibility(View.VISIBLE);
            serviceProgressBar.setIndeterminate(true);

            final Drawable indeterminateDrawable = serviceProgressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                final TypedArray array = serviceProgressBar.getContext().obtainStyledAttributes(
                        ThemeManager.getThemeResource(serviceProgressBar.getContext()), ThemeManager.ATTR_TOOLBAR_COLOR);
                indeterminateDrawable.setColorFilter(array.getColor(0, Color.WHITE), PorterDuff.Mode.MULTIPLY);
                // The TypedArray must be recycled once the color has been read.
                array.recycle();
            }
        }
    }

    private void hideServiceProgress() {
        if (serviceProgressBar != null)
            serviceProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only positions 0 to 4 start a task, and the task receives position plus one. For example,
     * position 0 becomes 1 and position 4 becomes 5, while 5 or -1 return without loading. Each
     * call starts its own task, which is neither tracked nor cancelled here.
     */
    @Override
    public void load(StatsData result, boolean isMini, int position, int days, String startText, String endText, int detailedMini, int globalCellsCount, int global) {
        if (position < 0 || position > 4) {
            return;
        }

        final LoadChartAsyncTask loadChartAsyncTask = new LoadChartAsyncTask(this, isMini, result, position + 1, days, startText, endText, detailedMini, globalCellsCount, global);
        loadChartAsyncTask.execute();
    }

    /**
     * Sends a ZoomEvent holding cellsCount and result to every row as a partial-update payload.
     * Nothing happens while the list is empty.
     */
    public void setZoom(StatsData result, int cellsCount, int detailedFrom, String startText, String endText) {
        if (adapter != null && adapter.items.size() > 0)
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), new ZoomEvent(cellsCount, result));
    }
}
