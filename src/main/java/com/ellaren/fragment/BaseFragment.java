/*
 * Base fragment that inflates the subclass's layout id against the container without attaching it,
 * so the fragment system adds the returned view.
 */
package com.ellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	protected abstract int getLayoutId();

}
