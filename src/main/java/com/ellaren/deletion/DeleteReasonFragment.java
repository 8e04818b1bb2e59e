/*
 * Shows a branded title over a list of deletion reasons and reports the id of the tapped reason to
 * an outside listener. onCreateView inflates the layout, finds the views and fills the reason
 * list. onActivityCreated, which the framework calls after it, wraps that list in the adapter. A
 * tap goes from the adapter to adapterListener and then to the listener given by setListener.
 */
package com.ellaren.deletion;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class DeleteReasonFragment extends Fragment {

    /**
     * Receives the chosen reason id; it may stay null, and then taps are dropped.
     */
    private OptionListeners.OptionListener listener;
    private RecyclerView reasonList;
    private TextView titleView;

    private List<DeletionReason> reasons;
    private DeletionReasonAdapter adapter;

    public DeleteReasonFragment() {
    }

    public void setListener(OptionListeners.OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having run first, since reasons and reasonList are only set
        // there.
        adapter = new DeletionReasonAdapter(reasons, adapterListener);
        reasonList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_options_delete, container, false);
        titleView = view.findViewById(R.id.txt_title);
        reasonList = view.findViewById(R.id.recycler_list);

        ViewHelper.applyTextColorForBrand(titleView, WhiteLabelService.getWhiteLabel(getActivity()));
        titleView.setText(R.string.CAMERA_DELETION_REASON);

        // Reasons are listed by id in a fixed order: 2 through 6, then 1 last.
        reasons = new ArrayList<>();
        reasons.add(DeletionReason.reasonsById.get(2));
        reasons.add(DeletionReason.reasonsById.get(3));
        reasons.add(DeletionReason.reasonsById.get(4));
        reasons.add(DeletionReason.reasonsById.get(5));
        reasons.add(DeletionReason.reasonsById.get(6));
        reasons.add(DeletionReason.reasonsById.get(1));

        RecyclerViewHelper.createLinearLayoutManagerWithDivider(getActivity(), reasonList, false);
        return view;
    }

    private OptionListeners.AdapterListener adapterListener = new OptionListeners.AdapterListener() {
        @Override
        public void onReasonClicked(DeletionReason deletionReason) {
            if (listener == null) return;
            // Only the id is forwarded, not the DeletionReason object.
            listener.onReasonSelected(deletionReason.getReasonId());
        }
    };

}
