/*
 * Callbacks between the time-range controller and its host for a closed picker and a settled
 * range, plus a nested interface for the download request or cancel result.
 */
package com.ellaren.videodownload.listener;

import java.io.Serializable;
import java.util.Calendar;

public interface DateRangeListener extends Serializable {

    interface ResultListener extends Serializable {

        void onDownloadRequested(String videoDescription, Calendar start, Calendar end);

        void onCancelled();
    }

    void onTimeChanged(boolean isStart, Calendar newDate);

    void onRangeChanged(Calendar start, Calendar end);

}
