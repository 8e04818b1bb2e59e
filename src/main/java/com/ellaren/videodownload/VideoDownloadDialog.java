/*
 * Shows a dialog where the user enters a video description and picks a start and end time, then
 * hands the text and both times to a result listener. A TimePickerController is created when the
 * view is built; it fills the range and reports back through the DateRangeListener methods. Those
 * methods open the two pickers one after another and, once a range is settled, relabel the time
 * buttons and enable the download button. calendarInitial and calendarFinal end up pointing at the
 * controller's own Calendar objects, so picker edits change them in place. Closing or destroying
 * the dialog closes any open picker and drops the controller.
 */
package com.ellaren.videodownload;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ellaren.videodownload.controller.TimePickerController;
import com.ellaren.videodownload.listener.DateRangeListener;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VideoDownloadDialog extends DialogFragment implements DateRangeListener {

    /**
     * Null before onViewCreated and after closeDialog; openPicker does nothing while it is null.
     */
    private TimePickerController myController;

    private EditText txtDescription;
    private Button btnDownload;
    private Button btnCancel;
    private TextInputLayout inputDescription;
    private TimerConfig configTimer;
    private Button btnInitial;
    private Button btnFinal;
    /**
     * Set from the controller through onRangeChanged; the time buttons ignore clicks while these
     * are null.
     */
    private Calendar calendarInitial;
    private Calendar calendarFinal;
    private FragmentManager fragmentManager;

    /**
     * Resolves to the ResultListener interface nested in DateRangeListener, inherited through the
     * implements clause. Set only through newInstance or setResultListener and may be null, in
     * which case results are dropped.
     */
    private ResultListener resultListener;

    /**
     * Asks the input method service to show the soft keyboard for an EditText, doing nothing when
     * the view is not one or the fragment has no activity. The event is not read, and false is
     * returned in every case.
     */
    boolean showKeyboard(View v, MotionEvent event){
        if (v != null && (v instanceof EditText)) {
            InputMethodManager inputMethodManager = null;

            Context activity = getActivity();

            if(activity != null) {
                inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            if(inputMethodManager != null)
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

            return false;
        }
        return false;
    }

    /**
     * Configure actions for views.
     */
    private void setupListeners(){
        //DOWNLOAD
        btnDownload.setEnabled(false);

        // Download starts disabled and becomes usable only once onRangeChanged reports a range.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps do not request twice; it is re-enabled only
                // for an empty description or by the next onRangeChanged.
                btnDownload.setEnabled(false);

                inputDescription.setError(null);

                // Only an exactly empty string is rejected; a description made of spaces passes.
                if(txtDescription.getText().toString().equals("")){
                    inputDescription.setError(configTimer.getDescriptionErrorEmpty());

                    btnDownload.setEnabled(true);

                    return;
                }

                if (resultListener != null) {
                    resultListener.onDownloadRequested(txtDescription.getText().toString(), calendarInitial, calendarFinal);
                }

            }
        });

        //CANCEL
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        //CLICK INITIAL
        btnInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null checks ignore clicks that come before the controller has reported a
                // range.
                if (calendarInitial == null)
                    return;

                openPicker(true, calendarInitial);
            }
        });

        //CLICK FINAL
        btnFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarFinal == null)
                    return;

                openPicker(false, calendarFinal);
            }
        });

    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Creates a new video download dialog.
     *
     * @param timeSelected initially selected start time.
     * @param fragmentTitle dialog title.
     * @param initialTitle the label of the initial button.
     * @param finalTitle the label of the final button.
     * @param descriptionOK the labels OK button.
     * @param descriptionCancel the label of the cancel button.
     * @param descriptionBack the label of the back button.
     * @param descriptionNext the label for the next button.
     * @param descriptionErrorEmpty error message for when the video description is empty.
     * @param minutesDifference difference in minutes between start and end of the video.
     * @param listener interface containing the result listener.
     * @return new VideoDownloadDialog instance.
     */
    public static VideoDownloadDialog newInstance(Calendar timeSelected, String fragmentTitle, String initialTitle, String finalTitle, String descriptionOK, String descriptionCancel, String descriptionBack, String descriptionNext, String descriptionErrorEmpty, int minutesDifference, boolean isDefaultSelected, ResultListener listener) {
        // The listener is stored on the instance itself, while the other values go into the
        // argument Bundle under the key that onViewCreated reads.
        VideoDownloadDialog fragment = new VideoDownloadDialog();
        fragment.setResultListener(listener);
        TimerConfig timerConfig = new TimerConfig();
        timerConfig.setTitleFragment(fragmentTitle);
        timerConfig.setDescriptionBack(descriptionBack);
        timerConfig.setDescriptionCancel(descriptionCancel);
        timerConfig.setDescriptionOK(descriptionOK);
        timerConfig.setTitleInitial(initialTitle);
        timerConfig.setTitleFinal(finalTitle);
        timerConfig.setTimeSelected(timeSelected);
        timerConfig.setMinutesDifference(minutesDifference);
        timerConfig.setDescriptionNext(descriptionNext);
        timerConfig.setDescriptionErrorEmpty(descriptionErrorEmpty);
        timerConfig.setSelectedHours(isDefaultSelected);
        Bundle args = new Bundle();
        args.putSerializable("configureTimer", timerConfig);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Configures the dialog title.
     */
    private void setDialogTitle(String title, View v){
        // Below API 23 the title goes on the dialog window; from API 23 on it goes in the layout's
        // own title view, which is made visible only in that case.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            getDialog().setTitle(title);
        }
        else{
            TextView textView = v.findViewById(R.id.txt_title);
            textView.setText(title);

            View layout = v.findViewById(R.id.layout_title);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the download dialog.
     */
    private void cancel(){
        // Unlike destruction, cancelling reports onCancelled to the listener.
        closeDialog(true);
    }

    /**
     * Opens timer picker.
     * @param timeSelected time selected to open picker.
     */
    private void openPicker(boolean isStart, Calendar timeSelected){
        // Null after closeDialog, so a picker callback that arrives after closing opens nothing.
        if(myController == null){
            return;
        }

        // The start picker uses the Next and Cancel labels and the initial title; the end picker
        // uses OK, Back and the final title. Both get the same minutes difference.
        if(isStart){
            myController.showPicker(fragmentManager, timeSelected, configTimer.getDescriptionNext(), configTimer.getDescriptionCancel(),
                    configTimer.getTitleInitial(), configTimer.getMinutesDifference(), isStart, VideoDownloadDialog.this);
        }
        else{
            myController.showPicker(fragmentManager, timeSelected, configTimer.getDescriptionOK(), configTimer.getDescriptionBack(),
                    configTimer.getTitleFinal(), configTimer.getMinutesDifference(), isStart, VideoDownloadDialog.this);
        }

        // Shows the time the picker opened at; the time finally chosen reaches the buttons only
        // through onRangeChanged.
        updateButtonText(timeSelected, isStart);
    }

    /**
     * Format calendar string.
     *
     * @param timeSelected time selected.
     * @return time selected formatted.
     */
    private String formatDateTime(Calendar timeSelected) {
        // The pattern gives a two-digit day and month, a four-digit year and 24-hour time, so half
        // past nine in the evening prints as 21:30 after the date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        return sdf.format(timeSelected.getTime());
    }

    /**
     * Updates the label of the timer container.
     *
     * @param timeSelected time selected.
     * @param isStart true if is initial button
     */
    private void updateButtonText(final Calendar timeSelected, final boolean isStart) {
        StringBuilder timer = new StringBuilder();

        Button btn = null;

        if (isStart){
            btn = btnInitial;
            timer.append(configTimer.getTitleInitial());
        } else {
            btn = btnFinal;
            timer.append(configTimer.getTitleFinal());
        }

        // Only the title is checked, because the test runs before the time is appended. A title
        // "Start" yields "Start : " plus the time, while "Start:" gets the time with no separator
        // added.
        if(!timer.toString().contains(":")) {
            timer.append(" : ");
        }

        timer.append(formatDateTime(timeSelected));

        btn.setText(timer.toString());
    }


    /**
     * The controller calls this when one picker has closed and the other end must be chosen; it
     * opens the picker for that end.
     */
    @Override
    public void onTimeChanged(boolean isStart, Calendar newDate) {
        openPicker(isStart, newDate);
    }

    /**
     * The controller calls this after initialization and after the end picker is dismissed. The
     * Calendars received are the controller's own, so keeping the references means later picker
     * edits show up here.
     */
    @Override
    public void onRangeChanged(Calendar start, Calendar end) {
        calendarInitial = start;
        calendarFinal = end;
        updateButtonText(start, true);
        updateButtonText(end, false);

        btnDownload.setEnabled(true);
    }


    /**
     * Closes the picker and notifies changes.
     *
     * @param notifyCancel notify cancel button is clicked.
     */
    public void closeDialog(boolean notifyCancel) {
        // Closes the controller's picker before the dialog goes, and clearing the field stops
        // later openPicker calls.
        if(myController != null) {
            myController.closeTimer();
            myController = null;
        }

        if (getDialog() != null) {
            getDialog().dismiss();

            // onCancelled is sent only when a dialog was showing and the caller asked for it.
            if (notifyCancel) {
                if (resultListener != null) {
                    resultListener.onCancelled();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_download, container);
    }

    @Override
    public void onDestroy() {

        // Passes false so destruction closes the picker without reporting a cancel.
        closeDialog(false);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // A fresh controller for each created view; it is initialized below once the config has
        // been read.
        myController = new TimePickerController();

        // The picker library shows through the platform fragment manager, not the androidx one
        // this dialog uses.
        fragmentManager = getActivity().getFragmentManager();

        txtDescription = view.findViewById(R.id.edittext_description);
        inputDescription = view.findViewById(R.id.input_description);
        btnDownload = view.findViewById(R.id.btn_download);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnInitial = view.findViewById(R.id.btn_initial);
        btnFinal = view.findViewById(R.id.btn_final);

        //get bundle
        if(getArguments() != null){
            configTimer = (TimerConfig)getArguments().getSerializable("configureTimer");
        }

        if (configTimer != null) {
            setDialogTitle(configTimer.getTitleFragment(), view);
        }

        // Must come before initialize: it disables the download button, and the synchronous
        // onRangeChanged call inside initialize then enables it.
        setupListeners();

        // Overwritten at once by the onRangeChanged call that initialize makes with the
        // controller's copy.
        calendarInitial = configTimer.getTimeSelected();

        // Copies the start time into the controller, builds the end from the minutes difference
        // and reports the range back synchronously.
        myController.initialize(configTimer.getTimeSelected(), configTimer.getMinutesDifference(), configTimer.isSelectedHours(), this);

        // Posted so the keyboard request runs on a later pass of the UI thread's message queue,
        // after this setup returns.
        txtDescription.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(txtDescription, null);
            }
        });

        txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v, null);
            }
        });
    }

    /**
     * Does not call super, so no dialog or view state is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {}

}
