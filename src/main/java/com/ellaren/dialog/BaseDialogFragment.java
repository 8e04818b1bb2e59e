package com.ellaren.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ellaren.util.SentryLogger;

public class BaseDialogFragment extends DialogFragment {

	// Adds the dialog only when it is not already added; failures are logged instead of thrown
	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// Calling show on an instance that is already added does nothing, so an instance is
			// added at most once.
			if (!isAdded()) {
				FragmentTransaction ft = manager.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.add(this, tag);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			SentryLogger.logError(e);
		}
	}
}
