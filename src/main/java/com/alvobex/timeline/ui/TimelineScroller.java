/*
 * Vertical list of hour items that turns its scroll offset into a time through Timeline, then
 * updates the shown time, the selected row, the live state and record loading as it scrolls. Touch
 * events set userScrolling, shouldUpdateTimer is set by outside callers, and onScrolled reacts
 * only while one of them is true. onScrollStateChanged clears both at idle, together with
 * autoScrolling and skipLoad, and reports the end of the scroll. A Timeline must come from the
 * two-argument constructor; without one every handler does nothing, and touches are consumed.
 */
package com.alvobex.timeline.ui;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.listener.TimelineListener;
import com.alvobex.timeline.model.HourItem;
import com.alvobex.timeline.model.TimelineItem;
import com.alvobex.timeline.model.TimelineRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TimelineScroller extends RecyclerView {
    
    private Timeline timeline;
    
    /**
     * Lets scrolling that the user did not start, such as a programmatic scroll, update the time
     * and selection like a user scroll; cleared at idle.
     */
    private boolean shouldUpdateTimer = false;
    private boolean userScrolling;
    private boolean skipLoad = false;
    /**
     * Set when onScrolled pulls the list back to the current time; cleared at idle or when a drag
     * moves toward smaller y.
     */
    private boolean autoScrolling = false;
    
    private float lastTouchY = 0;
    /**
     * Scroll time in milliseconds at the last loadRecords call; 0 means nothing has been loaded
     * yet.
     */
    private long lastLoadTime = 0;
    /**
     * Kept so selectRow can tell a reselection from a new selection.
     */
    private TimelineRow selectedRow;

    public TimelineScroller(Context context, Timeline timeline) {
        this(context);
        this.timeline = timeline;
    }

    public TimelineScroller(Context context) {
        super(context);
    }

    /**
     * Compares year and day of year in each calendar's own time zone.
     */
    private boolean isSameDay(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    private void loadRange(final Calendar calendar) {
        // A day is requested only when the target falls on a different day than the timeline's
        // current time.
        if (!isSameDay(timeline.getTime(), calendar)) {
            timeline.loadDay(calendar, new TimelineListener() {
                @Override
                public void onStart() {
                    timeline.onLoadStarted();
                }

                @Override
                public void onFinish() {
                    timeline.onLoadFinished();
                }

                @Override
                public void onSuccess(String file) {
                    // Sets the hour to 0 on the caller's calendar so findHourIndex looks up
                    // midnight of the loaded day; minutes are left alone because that lookup
                    // ignores them.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    final TimelineAdapter adapter = (TimelineAdapter) getAdapter();
                    if (adapter != null) {
                        int index = adapter.findHourIndex(calendar.getTimeInMillis());
                        if (index >= 0) {
                            // Refreshes the 24 items before the returned index, clamped at 0; e.g.
                            // index 30 refreshes positions 6 to 29, and index 10 refreshes 0 to
                            // 23.
                            final int position = index - 24;
                            // Posted so the notify runs on the view's thread after the current
                            // pass instead of inside the load callback.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeChanged(position < 0 ? 0 : position, 24);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Not implemented
                }

                @Override
                public void onFailure(String error) {
                    // Not implemented
                }
            });
        }
    }
    /**
     * Checks the days 12 hours before and after the given time; e.g. at 08:00 the earlier point is
     * 20:00 the day before, so that day is requested, while the later point is the same day and is
     * skipped.
     */
    public void loadAround(double time) {
        Calendar earlier = Calendar.getInstance();
        earlier.setTimeInMillis((long) time);
        earlier.add(Calendar.HOUR_OF_DAY, -12);
        loadRange(earlier);

        Calendar later = Calendar.getInstance();
        later.setTimeInMillis((long) time);
        later.add(Calendar.HOUR_OF_DAY, 12);
        loadRange(later);
    }

    public void clearRecords() {
        // Posted so the list is emptied on the view's thread; nothing happens if no adapter is
        // attached.
        post(new Runnable() {
            @Override
            public void run() {
                if (getAdapter() == null) {
                    return;
                }
                TimelineAdapter adapter = (TimelineAdapter) getAdapter();
                adapter.setItems(new ArrayList<TimelineItem>());
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    public void loadDays(int numberOfDays) {

        // Requires a TimelineAdapter to be attached already.
        TimelineAdapter adapter = (TimelineAdapter) getAdapter();
        List<TimelineItem> hours = new ArrayList<>();

        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        // Start is the current hour with minutes, seconds and millis cleared, moved back
        // numberOfDays.
        startTime.add(Calendar.DATE, -numberOfDays);

        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.MINUTE, 0);
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);
        // End is the current hour plus 24 hours.
        endTime.add(Calendar.HOUR, 24);

        // The bound is inclusive; e.g. numberOfDays 1 at 10:20 yields hourly items from yesterday
        // 10:00 through tomorrow 10:00, 49 items on a day without a clock change.
        while (endTime.getTimeInMillis() >= startTime.getTimeInMillis()) {
            hours.add(new HourItem(startTime.getTimeInMillis()));
            startTime.add(Calendar.HOUR, 1);
        }

        // Reversed so index 0 is the latest hour, which is what TimelineAdapter.getFirstTime and
        // findHourIndex expect.
        Collections.reverse(hours);
        
        adapter.setItems(hours);
        adapter.notifyDataSetChanged();
    }
    
    public boolean isScrolling() {
        return getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }
    
    public boolean isUserScrolling() {
        return userScrolling;
    }
    
    /**
     * A row equal to the current selection (same start, end and items) is reported as reselected;
     * a missing row clears the selection and reports null on every call.
     */
    public void selectRow(double time) {
        TimelineRow row = timeline.findRow(time);
        if (row != null) {
            if (row.equals(selectedRow)) {
                timeline.getListener().onRowReselected(row);
            } else {
                selectedRow = row;
                timeline.getListener().onRowSelected(row, time);
            }
        } else {
            selectedRow = null;
            timeline.getListener().onRowSelected(null, time);
        }
    }

    // Once scrolling is idle, resets the scroll flags and reports the selected row
    @Override
    public void onScrollStateChanged(int state) {
        // Scroll-state changes are ignored until the timeline is ready.
        if (timeline != null && timeline.isReady()) {
            if (state == SCROLL_STATE_IDLE) {
                autoScrolling = false;
                skipLoad = false;

                // The flags are read before they are cleared so the end-of-scroll report reflects
                // how this scroll was driven.
                boolean wasUserScrolling = isUserScrolling();
                boolean wasUpdatingTimer = shouldUpdateTimer;

                setUserScroll(false);
                setShouldUpdateTimer(false);

                // Only scrolls driven by the user or by shouldUpdateTimer report an end, and none
                // is reported in live mode.
                if ((wasUpdatingTimer || wasUserScrolling) && timeline.getListener() != null && !timeline.isLive()) {
                    timeline.getListener().onScrollEnded(selectedRow, false);
                }
            }
        }
    }

    // Updates the shown time, selection and loaded records while the list scrolls
    @Override
    public void onScrolled(int dx, int dy) {
        if (timeline != null && timeline.isReady()) {
            
            float scrollOffset = computeVerticalScrollOffset();
            double offsetTime = timeline.offsetToTime(scrollOffset);
            // Time at the selection point, SELECTION_OFFSET away from the time at the scroll
            // offset.
            double scrollTime = offsetTime - Timeline.SELECTION_OFFSET;

            if (isUserScrolling() || shouldUpdateTimer) {
                // With dy < 0, a time past now plus the selection offset means the list went
                // beyond the present; scrollBy moves it back by the difference, e.g. scrollOffset
                // 500 and a current-time offset of 520 give scrollBy(0, 20).
                if (dy < 0 && System.currentTimeMillis() + Timeline.SELECTION_OFFSET < offsetTime) {
                    // Do not scroll past the current time
                    float offset = timeline.timeToOffset(System.currentTimeMillis() + Timeline.SELECTION_OFFSET);
                    scrollBy(0, -Math.round(scrollOffset - offset));
                    // Live mode is entered only on the first push-back of an auto-scroll, and only
                    // when not already live.
                    if (!autoScrolling && !timeline.isLive()) {
                        timeline.setLive(true);
                        timeline.getListener().onLiveStarted(false);
                    }
                    autoScrolling = true;
                } else {
                    // Live, loading and time-text updates happen only for cameras with recordings.
                    if (timeline.getParameters() != null && timeline.getParameters().hasRecordings()) {
                        if (!autoScrolling && timeline.isLive()) {
                            // A user scroll with dy > 0 leaves live mode; during an auto-scroll
                            // this is skipped.
                            if (dy > 0) {
                                timeline.setLive(false);
                            }
                        }
                        
                        // Reload records once the position is two hours away from the last load
                        boolean shouldLoad = false;
                        boolean loadForward = false;
                        // At or after the last load, a reload happens once the scroll time is at
                        // least 2 hours (7,200,000 ms) later, with loadForward false; before it,
                        // or on the first call with lastLoadTime 0, loadForward is true and a
                        // reload happens once the time is at least 2 hours earlier. E.g. last load
                        // 10:00 and scroll 12:05 reload backward-flagged; scroll 07:50 reloads
                        // with loadForward true.
                        if (lastLoadTime != 0 && lastLoadTime <= scrollTime) {
                            if (lastLoadTime + 7200000L <= (long) scrollTime) {
                                shouldLoad = true;
                            }
                        } else {
                            loadForward = true;
                            if (lastLoadTime - 7200000L >= (long) scrollTime) {
                                shouldLoad = true;
                            }
                        }
                        if (lastLoadTime == 0 || shouldLoad) {
                            lastLoadTime = (long) scrollTime;
                            timeline.loadRecords(lastLoadTime, loadForward);
                        }
                        // Updates the timeline's own calendar in place and then the shown time
                        // text.
                        timeline.getTime().setTimeInMillis((long) scrollTime);
                        timeline.getTimetext().setText(timeline.formatTime(scrollTime));
                    }
                }
                // Selection is not changed while live.
                if (!timeline.isLive()) {
                    selectRow(scrollTime);
                }

                timeline.getListener().onTimelineScrolled();

                // setSkipLoad suppresses day loading until the next idle state resets it.
                if (!skipLoad) {
                    loadAround(scrollTime);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until the timeline is ready, touches are consumed without reaching RecyclerView, so the
        // list cannot be scrolled.
        if (timeline == null || !timeline.isReady()) {
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setUserScroll(true);
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setUserScroll(true);

                if (autoScrolling) {
                    // A drag toward smaller y clears autoScrolling, so a later pull-back past the
                    // current time can turn live mode on again.
                    if (lastTouchY > ev.getY()) {
                        autoScrolling = false;
                    }
                }

                lastTouchY = ev.getY();
                break;
            // userScrolling stays true while the list keeps moving, and onScrollStateChanged
            // clears it at idle.
            case MotionEvent.ACTION_UP:
                // keeps scrolling after release, similar to a "fling"
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    setUserScroll(false);
                }
                break;

        }
        // Every event is still passed to RecyclerView so normal scrolling and flinging work.
        return super.onTouchEvent(ev);
    }

    public void setShouldUpdateTimer(boolean shouldUpdateTimer) {
        this.shouldUpdateTimer = shouldUpdateTimer;
    }

    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }

    public void setUserScroll(boolean userScrolling) {
        this.userScrolling = userScrolling;
    }
}
