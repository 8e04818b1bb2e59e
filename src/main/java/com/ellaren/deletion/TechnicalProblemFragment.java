/*
 * Lists technical-problem reasons under a branded title, sized to a width chosen by the host, and
 * passes the id of a tapped reason to an outside listener. onCreateView inflates the list layout,
 * finds the views and builds the reason list. onActivityCreated, called after it, attaches the
 * adapter and applies the width to the options layout. setWidth must be called before
 * onActivityCreated, while the listener is only read when a reason is tapped.
 */
package com.ellaren.deletion;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.data.WhiteLabelService;
import com.ellaren.view.callback.OptionListeners;
import com.ellaren.model.DeletionReason;
import com.ellaren.ui.adapter.DeletionReasonAdapter;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

public class TechnicalProblemFragment extends Fragment {

    private OptionListeners.OptionListener listener;
    private RecyclerView reasonList;
    private TextView titleView;
    private LinearLayout optionsLayout;

    private List<DeletionReason> reasons;
    private DeletionReasonAdapter adapter;
    /**
     * Pixel width for optionsLayout. It is read once, in onActivityCreated, so calling setWidth
     * after that does not change the shown view.
     */
    private int width;

    public TechnicalProblemFragment() {
    }

    public void setListener(OptionListeners.OptionListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reasons and reasonList are only set in onCreateView, which runs first.
        adapter = new DeletionReasonAdapter(reasons, adapterListener);
        reasonList.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = optionsLayout.getLayoutParams();
        layoutParams.width = width;
        optionsLayout.setLayoutParams(layoutParams);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as DeleteReasonFragment; only the title text and the reasons differ.
        View view = inflater.inflate(R.layout.list_options_delete, container, false);
        titleView = view.findViewById(R.id.txt_title);
        reasonList = view.findViewById(R.id.recycler_list);
        optionsLayout = view.findViewById(R.id.linear_options);

        ViewHelper.applyTextColorForBrand(titleView, WhiteLabelService.getWhiteLabel(getActivity()));
        titleView.setText(R.string.title_technical_problem);

        reasons = new ArrayList<>();
        // Fixed order by id: 8 through 13, then 7 last.
        reasons.add(DeletionReason.reasonsById.get(8));
        reasons.add(DeletionReason.reasonsById.get(9));
        reasons.add(DeletionReason.reasonsById.get(10));
        reasons.add(DeletionReason.reasonsById.get(11));
        reasons.add(DeletionReason.reasonsById.get(12));
        reasons.add(DeletionReason.reasonsById.get(13));
        reasons.add(DeletionReason.reasonsById.get(7));

        RecyclerViewHelper.createLinearLayoutManagerWithDivider(getActivity(), reasonList, false);
        return view;
    }

    private OptionListeners.AdapterListener adapterListener = new OptionListeners.AdapterListener() {
        @Override
        public void onReasonClicked(DeletionReason deletionReason) {
            // A tap with no listener set is ignored.
            if (listener == null) return;
            listener.onReasonSelected(deletionReason.getReasonId());
        }
    };

}
