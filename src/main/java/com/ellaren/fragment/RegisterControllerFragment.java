/*
 * Hosts the registration pages in a ViewPager and relays collected data to AuthActivity's
 * requestRegister. submitData either keeps a page's fields for later (register false) or clears
 * them and sends the given params at once (register true). submitRegistration copies any kept
 * name, email and password into the params before sending.
 */
package com.ellaren.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ellaren.ui.activity.AuthActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.solucoes.clean.R;

import java.util.HashMap;

public class RegisterControllerFragment extends BaseFragment {
    private ViewPager pager;
    private HashMap<String, Object> registrationData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_controller_register;
    }

    /**
     * A logged-in user gets two pages, RegisterFragment then SignupFieldsFragment; anyone else
     * gets only RegisterFragment.
     */
    private FragmentPagerItems.Creator createPagerAdapter() {
        FragmentPagerItems.Creator adapter;

        AuthActivity activity = (AuthActivity) getActivity();
        if (activity.isUserLoggedIn()) {
            adapter = FragmentPagerItems.with(getActivity());
            adapter.add("", RegisterFragment.class);
            adapter.add("", SignupFieldsFragment.class);
        } else {
            adapter = FragmentPagerItems.with(getActivity());
            adapter.add("", RegisterFragment.class);
        }

        return adapter;
    }

    /**
     * With register true the stored fields are dropped before sending, so nothing kept earlier is
     * merged on this path.
     */
    public void submitData(HashMap<String, Object> registrationData, boolean register) {
        if (register) {
            this.registrationData = null;
            submitRegistration(registrationData, register);
        } else {
            this.registrationData = registrationData;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.view_pager_controller);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), createPagerAdapter().create());
        pager.setAdapter(adapter);
    }

    /**
     * Stored values overwrite the same keys in params. With register false the params are only
     * merged, not sent.
     */
    public void submitRegistration(HashMap<String, Object> params, boolean register) {
        if (registrationData != null) {
            params.put("name", registrationData.get("name"));
            params.put("email", registrationData.get("email"));
            params.put("password", registrationData.get("password"));
        }

        if (register) {
            ((AuthActivity)getActivity()).requestRegister(params);
        }
    }

    /**
     * index is a pager position; the number of pages depends on createPagerAdapter.
     */
    public void setCurrentPage(int index) {
        pager.setCurrentItem(index);
    }
}
