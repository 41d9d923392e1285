/*
 * Times each period in which this fragment is visible and, when tracing is allowed, records it as
 * a Firebase Performance trace with frame statistics. A period starts when the view exists and the
 * user-visible hint is true, through whichever of onViewCreated or setUserVisibleHint comes
 * second. It ends when the hint turns false or the view is destroyed while a period is running.
 * traceRunning pairs each beginPageTrace with one endPageTrace, and firstLoad tells beginPageTrace
 * whether this is the first visible period since onCreate.
 */
package com.bravonex.baselib.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.app.FrameMetricsAggregator;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.bravonex.baselib.config.PageReporter;

public abstract class AbstractFragment extends CommonBaseFragment {

    /**
     * Simple class name, used both as the Firebase trace name and as the page name passed to
     * PageReporter.
     */
    private String fragmentName;
    /**
     * True between startTrace and stopTrace, so endPageTrace runs at most once per started period.
     */
    private boolean traceRunning;
    private long traceStartTime;
    private long traceStopTime;
    /**
     * True from onCreate until the first visible period starts. It is cleared before
     * beginPageTrace is called, so isFirstLoad() already returns false inside it; use its argument
     * instead.
     */
    private boolean firstLoad;
    /**
     * Last hint value, kept so onViewCreated can start a period when the hint arrived before the
     * view.
     */
    private boolean userVisible;
    private boolean viewCreated;

    private Trace perfTrace;
    private FrameMetricsAggregator frameMetrics;

    /**---------------- 以下是系统生命周期监听 -------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        fragmentName = this.getClass().getSimpleName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the visibility check so a later setUserVisibleHint(true) can also start the
        // period.
        viewCreated = true;
        if (userVisible) {
            if (firstLoad) {
                firstLoad = false;
                startTrace();
                beginPageTrace(true);
            } else {
                startTrace();
                beginPageTrace(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Only a running period is closed, so a fragment hidden before its view is destroyed does
        // not end its trace a second time.
        if (traceRunning) {
            stopTrace();
            endPageTrace();
        }
    }

    /**---------------- 以下是fragment不可见的一些处理 ----------*/

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);

        // A true hint that arrives before the view exists only records userVisible and leaves the
        // start to onViewCreated.
        if (viewCreated && isVisibleToUser) {
            if (firstLoad) {
                firstLoad = false;
                startTrace();
                beginPageTrace(true);
            } else {
                startTrace();
                beginPageTrace(false);
            }
        }

        if (!isVisibleToUser && traceRunning) {
            stopTrace();
            endPageTrace();
        }
    }

    /**---------------- 以下是对于统计的处理 ---------------------*/
    private void startTrace() {
        traceRunning = true;
        traceStartTime = System.currentTimeMillis();
    }

    private void stopTrace() {
        traceRunning = false;
        traceStopTime = System.currentTimeMillis();
    }

    protected boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * The Firebase trace starts only if isTraceEnabled, FragmentUtils and CloudInstaller all allow
     * it, and the frame aggregator is attached to the host activity so endPageTrace can read frame
     * durations. The PageReporter call at the end runs even when tracing is skipped.
     */
    protected void beginPageTrace(boolean isFirstLoad) {
        if (isTraceEnabled() && FragmentUtils.isEnabled() && CloudInstaller.isSupported(TheApplication.getAppContext())) {
            if (FirebasePerformance.getInstance() != null) {
                perfTrace = FirebasePerformance.getInstance().newTrace(fragmentName);
                perfTrace.start();
                // 511: collect every frame duration metric
                frameMetrics = new FrameMetricsAggregator(511);
                if (getActivity() != null) {
                    frameMetrics.add(getActivity());
                }
            }
        }
        PageReporter.getInstance().track(getActivity(), fragmentName);
    }

    protected void endPageTrace() {
        if (isTraceEnabled() && perfTrace != null) {
            int frameCount = 0;
            int jankCount = 0;
            int frozen = 0;
            // Index 0 of the arrays returned by stop holds total frame durations: each key is a
            // duration in milliseconds and each value is the number of frames with that duration.
            SparseIntArray[] timeArray = frameMetrics.stop();
            if (timeArray != null) {
                SparseIntArray totalTime = timeArray[0];
                for (int i = 0; i < totalTime.size(); i++) {
                    int duration = totalTime.keyAt(i);
                    int count = totalTime.valueAt(i);
                    frameCount += count;
                    // For example, a 20 ms bucket with 3 frames adds 3 to frames and slow_frames,
                    // and an 800 ms bucket counts as both slow and frozen.
                    if (duration > 16) {
                        jankCount += count;
                    }
                    if (duration > 700) {
                        frozen += count;
                    }
                }
            }
            // If stop returned null, all three metrics are written as zero.
            perfTrace.putMetric("frames", frameCount);
            perfTrace.putMetric("slow_frames", jankCount);
            perfTrace.putMetric("frozen_frames", frozen);
            perfTrace.stop();
        }
    }

    /**---------------- 以下提供基础的功能方法 ----------------*/

    /**
     * @return true if the fragment is not added
     * or its activity is missing or finishing.
     */
    @Override
    public boolean isFragmentUnusable() {
        Activity activity = getActivity();
        return (activity == null) || (activity.isFinishing()) || !isAdded();
    }

    /**
     * Subclasses return false to skip the Firebase trace; PageReporter tracking in beginPageTrace
     * still happens.
     */
    protected boolean isTraceEnabled(){
        return true;
    }
}
