/*
 * Builds a configurable signup form for personal and address details, showing, hiding or requiring
 * each field as the white-label configuration says, and submits the values as a map. A global
 * phone-registration flag picks the layout and prefills the form from the stored user and a
 * phone-number argument. The same flag decides whether data goes to PhoneRegisterUserActivity or
 * AuthActivity. onCreateView finds the views; onViewCreated loads the configuration and applies
 * field rules, masks and the state table; attemptSubmit validates the fields in a fixed order
 * before submitData. Each layout's tag holds the required flag that setupFieldRule writes and both
 * validators read.
 */
package com.ellaren.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.PhoneRegisterUserActivity;
import com.ellaren.ui.activity.WhitelabelActivity;
import com.ellaren.util.ViewHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import ui.mask.MaskWatcher;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * These are the rule names a configuration string may match once upper-cased. Any other value
 * hides the field.
 */
enum FieldRule {
    ENABLE,
    REQUIRED;
}

public class SignupFieldsFragment extends Fragment {

    private TextInputLayout nameLayout, phoneLayout, rgLayout, cpfLayout, cepLayout;
    private TextInputLayout streetLayout, complementLayout, cityLayout, stateLayout, neighborhoodLayout, numberLayout;

    private AppCompatEditText nameEdit, phoneEdit, rgEdit, cpfEdit, cepEdit;
    private AppCompatEditText streetEdit, cityEdit, complementEdit, numberEdit, neighborhoodEdit;

    private TextView signupButton, backButton;
    private Spinner stateSpinner;
    private ScrollView scrollView;
    private Button sendCodeButton;

    private LinearLayout finishLayout;

    /**
     * Loaded in onViewCreated; each getter supplies the rule string for one field.
     */
    private Whitelabel fieldConfig;

    /**
     * Maps spinner state names to two-letter abbreviations, and the empty key maps to empty,
     * meaning no state. The linked map keeps insertion order, so an entry's position can serve as
     * a spinner index. It is refilled on each onViewCreated, and put on an existing key keeps its
     * first position, so no duplicates appear.
     */
    private HashMap<String,String> stateAbbreviations = new LinkedHashMap<>();
    /**
     * selectedState is the abbreviation sent as state. phoneNumber comes from the arguments in
     * phone-registration mode and is sent when the phone field is hidden.
     */
    private String selectedState = "", phoneNumber = "";

    private String textOf(AppCompatEditText edit){
        return edit.getText().toString();
    }

    private void submitData(){

        HashMap<String, Object> data = new HashMap<>();

        data.put("name", textOf(nameEdit));
        // When the phone layout is hidden, the value comes from the phoneNumber argument instead
        // of the text box.
        data.put("phone", phoneLayout.getVisibility() == View.VISIBLE ? textOf(phoneEdit) : phoneNumber);
        data.put("rg", textOf(rgEdit));
        data.put("cpf", textOf(cpfEdit));
        data.put("cep", textOf(cepEdit));
        // Sends the abbreviation resolved during validation or set by the prefill, not the spinner
        // label.
        data.put("state", selectedState);
        data.put("city", textOf(cityEdit));
        data.put("street", textOf(streetEdit));
        data.put("number", textOf(numberEdit));
        data.put("district", textOf(neighborhoodEdit));
        data.put("complement", textOf(complementEdit));

        // The global flag picks which activity receives the map; both calls pass true.
        if (EllarenApplication.isPhoneRegistration) {
            ((PhoneRegisterUserActivity) getActivity()).sendUserData(data, true);
        } else {
            ((AuthActivity) getActivity()).showRegisterForm(data, true);
        }

    }

    private void goBack(){
        ((AuthActivity)getActivity()).selectTab(0);
    }

    private void addMask(String format, EditText editText){
        MaskWatcher watcher = new MaskWatcher(format, editText);
        editText.addTextChangedListener(watcher);
    }

    // Shows the field only for a known rule; required fields get a red tint
    private void setupFieldRule(TextInputLayout layout, AppCompatEditText edit, String rule){

        // A null rule becomes empty and so hides the field. Example: "required" becomes REQUIRED,
        // which matches, so the layout shows with tag true and a red tint; "enable" shows it with
        // tag false; null or "optional" hides it.
        final String ruleName = rule != null ? rule.toUpperCase() : "";
        boolean found = false;
        for (FieldRule fieldRule : FieldRule.values()){
            if (ruleName.equals(fieldRule.toString())) {
                found = true;
                break;
            }
        }

        layout.setVisibility(found ? View.VISIBLE : View.GONE);

        if (found){
            boolean required = ruleName.equals(FieldRule.REQUIRED.toString());
            // Both validators cast this tag only after returning early for GONE layouts, so a
            // field must pass through here before it can be validated.
            layout.setTag(required);
            if (edit != null && required){
                ViewCompat.setBackgroundTintList(edit, ColorStateList.valueOf(Color.RED));
            }

            // Only text fields get the done-action listener; the state spinner is passed with a
            // null edit.
            if (edit != null){
                edit.setOnEditorActionListener(editorActionListener);
            }
        }
    }

    // An empty field or one with exactly the expected length passes
    private boolean validateLength(EditText editText, TextInputLayout inputLayout, int length){

        // Returns false when the activity is gone, which stops attemptSubmit, and a hidden field
        // always passes. A wrong length fails only when the tag marks the field required;
        // otherwise it passes after any old error is cleared.
        if ( !Utils.activityIsActive(getActivity()) )
        {
            return false;
        }
        if (inputLayout.getVisibility() == View.GONE) return true;

        boolean valid = editText == null || editText.getText().length() == 0 || editText.getText().length() == length;

        inputLayout.setErrorEnabled(false);
        inputLayout.setError(null);

        if ( ((boolean)inputLayout.getTag()) && !valid){
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getResources().getString(R.string.empty_edittext));
            inputLayout.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * field is either an EditText or the state Spinner. For the spinner, empty means the selected
     * label resolves to an empty abbreviation, and resolving also stores it in selectedState for
     * submitData. Only fields tagged as required fail when empty.
     */
    private boolean validateField(Object field, TextInputLayout layout){
        if (layout.getVisibility() == View.GONE) return true;

        boolean isEditText = field instanceof EditText;

        boolean empty;
        if (isEditText){
            empty = ViewHelper.isTextEmpty((EditText) field);
        } else { // spinner
            final String state = ((Spinner)field).getSelectedItem().toString();
            this.resolveState(state);
            empty = selectedState.equals("");
        }

        if ( ((boolean)layout.getTag()) && empty){
            layout.setErrorEnabled(true);
            layout.setError(getResources().getString(R.string.empty_edittext));

            if (isEditText){
                ((EditText)field).requestFocus();
            } else {
                // The spinner case does not request focus; it scrolls the form to the state
                // layout's top instead.
                scrollView.scrollTo(0, layout.getTop());
            }

            return false;
        }

        layout.setErrorEnabled(false);
        layout.setError(null);

        return true;
    }

    /**
     * A label not in the table, like the blank entry, gives an empty abbreviation, which
     * validateField treats as empty.
     */
    private String resolveState(String state){
        String abbr = stateAbbreviations.get(state);
        if (abbr == null) abbr = "";
        selectedState = abbr;
        return selectedState;
    }

    /**
     * Shared by the visible text fields. On IME done it hides the keyboard in phone mode or the
     * recovery view otherwise, then posts a full scroll to the bottom so it runs after pending
     * layout. Returning false keeps the default action.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                if (EllarenApplication.isPhoneRegistration) {
                    ((WhitelabelActivity)getActivity()).hideKeyboardDelayed();
                } else {
                    ((AuthActivity)getActivity()).hideRecovery();
                }
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
            return false;
        }
    };

    /**
     * Set on every text field. It shows the keyboard for the tapped field and, outside phone mode,
     * sets the activity's recovery state to true.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if ( getActivity() == null )
            {
                return;
            }

            if (v instanceof EditText){
                ((WhitelabelActivity)getActivity()).showKeyboard(v);
            }
            if ( !EllarenApplication.isPhoneRegistration ) {
                ((AuthActivity)getActivity()).setRecoveryState(true);
            }
        }
    };

    protected int getLayoutId() {
        return EllarenApplication.isPhoneRegistration ? R.layout.fragment_signupfields_ellaren : R.layout.fragment_signupfields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);

        nameLayout = view.findViewById(R.id.input_name);
        phoneLayout = view.findViewById(R.id.input_phone);
        rgLayout = view.findViewById(R.id.input_rg);
        cpfLayout = view.findViewById(R.id.input_cpf);
        cepLayout = view.findViewById(R.id.input_cep);
        stateLayout = view.findViewById(R.id.input_state);
        cityLayout = view.findViewById(R.id.input_city);
        streetLayout = view.findViewById(R.id.input_street);
        numberLayout = view.findViewById( R.id.input_number);
        neighborhoodLayout = view.findViewById( R.id.input_neighborhood);
        complementLayout = view.findViewById(R.id.input_complement);

        nameEdit = view.findViewById(R.id.edittext_name);
        phoneEdit = view.findViewById(R.id.edittext_phone);
        rgEdit = view.findViewById(R.id.edittext_rg);
        cpfEdit = view.findViewById(R.id.edittext_cpf);
        cepEdit = view.findViewById(R.id.edittext_cep);
        cityEdit = view.findViewById(R.id.edittext_city);
        streetEdit = view.findViewById(R.id.edittext_street);
        numberEdit = view.findViewById(R.id.edittext_number);
        neighborhoodEdit = view.findViewById(R.id.edittext_neighborhood);
        complementEdit = view.findViewById(R.id.edittext_complement);

        signupButton = view.findViewById(R.id.register_signup);
        backButton = view.findViewById(R.id.register_back);
        stateSpinner = view.findViewById(R.id.spn_state);
        scrollView = view.findViewById(R.id.scroll_signup);

        finishLayout = view.findViewById(R.id.linear_register_finish);

        // The send-code button is found only in phone mode and stays null otherwise. It is used
        // only inside the phone-mode branch of onViewCreated.
        if ( EllarenApplication.isPhoneRegistration)
        {
            sendCodeButton = view.findViewById(R.id.btn_send_code);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns before loading the configuration or wiring any listener when the activity is
        // inactive. fieldConfig must be loaded before the setupFieldRule calls below.
        if ( !Utils.activityIsActive(getActivity()) ) return;
        fieldConfig = WhiteLabelService.getWhiteLabel(getActivity());

        if ( EllarenApplication.isPhoneRegistration )
        {
            finishLayout.setVisibility(View.GONE);

            // Phone mode expects arguments holding phone_number; a missing key gives an empty
            // string. The send-code button and the signup button both run attemptSubmit.
            phoneNumber = getArguments().getString("phone_number", "");

            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptSubmit();
                }
            });

            // Disabled so the passed-in number is shown but not edited in this form.
            phoneLayout.setEnabled(false);
        }

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSubmit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        nameEdit.setOnClickListener(clickListener);
        phoneEdit.setOnClickListener(clickListener);
        rgEdit.setOnClickListener(clickListener);
        cpfEdit.setOnClickListener(clickListener);
        cepEdit.setOnClickListener(clickListener);
        cityEdit.setOnClickListener(clickListener);
        streetEdit.setOnClickListener(clickListener);
        numberEdit.setOnClickListener(clickListener);
        neighborhoodEdit.setOnClickListener(clickListener);
        complementEdit.setOnClickListener(clickListener);

        // The rules run before the masks and prefill, so each layout's visibility and required tag
        // exist before any validation reads them.
        setupFieldRule(nameLayout, nameEdit, fieldConfig.getSignupName());
        setupFieldRule(phoneLayout, phoneEdit, fieldConfig.getPhone());
        setupFieldRule(rgLayout, rgEdit, fieldConfig.getRg());
        setupFieldRule(cpfLayout, cpfEdit, fieldConfig.getCpf());
        setupFieldRule(cepLayout, cepEdit, fieldConfig.getCep());
        // With a null edit, the state layout gets visibility and tag but no tint or editor
        // listener.
        setupFieldRule(stateLayout, null, fieldConfig.getState());
        setupFieldRule(cityLayout, cityEdit, fieldConfig.getCity());
        setupFieldRule(streetLayout, streetEdit, fieldConfig.getStreet());
        setupFieldRule(numberLayout, numberEdit, fieldConfig.getNumber());
        setupFieldRule(neighborhoodLayout, neighborhoodEdit, fieldConfig.getNeighborhood());
        setupFieldRule(complementLayout, complementEdit, fieldConfig.getComplement());

        // The masks fix the lengths checked in attemptSubmit: the CPF mask is 14 characters long
        // and the CEP mask 10.
        addMask("(##) # ####-####", phoneEdit);
        addMask("##.###-###", cepEdit);
        addMask("###.###.###-##", cpfEdit);

        // The blank entry comes first, so index 0 resolves to an empty abbreviation.
        stateAbbreviations.put("", "");
        stateAbbreviations.put("Acre", "AC");
        stateAbbreviations.put("Alagoas", "AL");
        stateAbbreviations.put("Amap\u00e1", "AP");
        stateAbbreviations.put("Amazonas", "AM");
        stateAbbreviations.put("Bahia", "BA");
        stateAbbreviations.put("Cear\u00e1", "CE");
        stateAbbreviations.put("Distrito Federal", "DF");
        stateAbbreviations.put("Esp\u00edrito Santo", "ES");
        stateAbbreviations.put("Goi\u00e1s", "GO");
        stateAbbreviations.put("Maranh\u00e3o", "MA");
        stateAbbreviations.put("Mato Grosso", "MT");
        stateAbbreviations.put("Mato Grosso do Sul", "MS");
        stateAbbreviations.put("Minas Gerais", "MG");
        stateAbbreviations.put("Par\u00e1", "PA");
        stateAbbreviations.put("Para\u00edba", "PB");
        stateAbbreviations.put("Paran\u00e1", "PR");
        stateAbbreviations.put("Pernambuco", "PE");
        stateAbbreviations.put("Piau\u00ed", "PI");
        stateAbbreviations.put("Rio de Janeiro", "RJ");
        stateAbbreviations.put("Rio Grande do Norte", "RN");
        stateAbbreviations.put("Rio Grande do Sul", "RS");
        stateAbbreviations.put("Rond\u00f4nia", "RO");
        stateAbbreviations.put("Roraima", "RR");
        stateAbbreviations.put("Santa Catarina", "SC");
        stateAbbreviations.put("S\u00e3o Paulo", "SP");
        stateAbbreviations.put("Sergipe", "SE");
        stateAbbreviations.put("Tocantins", "TO");

        // The phone argument fills the phone field, and the other fields come from the stored user
        // loaded by UserService.
        if ( EllarenApplication.isPhoneRegistration )
        {
            phoneEdit.setText(phoneNumber);

            User2 user = UserService.loadUser(getActivity(), true);

            nameEdit.setText(user.getName());
            rgEdit.setText(user.getRg());
            cpfEdit.setText(user.getCpf());
            cepEdit.setText(user.getCep());
            cityEdit.setText(user.getCity());
            streetEdit.setText(user.getStreet());
            numberEdit.setText(String.valueOf(user.getStreetNumber()));
            neighborhoodEdit.setText(user.getDistrict());
            complementEdit.setText(user.getComplement());

            // Example: a stored state AL passes the blank entry and AC, so pos is 2 and the
            // spinner selects Alagoas. selectedState is set directly so that a hidden state field
            // still submits the stored abbreviation.
            String uf = user.getState();
            if ( !Utils.validateStringEmpty(uf) )
            {
                // pos counts the values iterated before the match, in insertion order, which is
                // the spinner's order.
                int pos = 0;
                for (String abbreviation : stateAbbreviations.values())
                {
                    if ( abbreviation.equals(uf) )
                    {
                        break;
                    }
                    ++pos;
                }

                selectedState = uf;
                stateSpinner.setSelection(pos);
            }
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure, so only that field's error is
     * updated; later fields keep errors from earlier attempts. For CPF and CEP the emptiness check
     * runs before the length check.
     */
    void attemptSubmit(){
        if(!validateField(nameEdit, nameLayout)) return;

        if (!validateField(phoneEdit, phoneLayout)) return;

        if (!validateField(rgEdit, rgLayout)) return;

        if (!validateField(cpfEdit, cpfLayout)) return;
        // For a required CPF the empty case has already failed above, so this demands the full
        // masked text, e.g. 123.456.789-01 at 14 characters; a partial entry fails.
        if (!validateLength(cpfEdit, cpfLayout, 14)) return; // CPF

        if (!validateField(cepEdit, cepLayout)) return;
        if (!validateLength(cepEdit, cepLayout, 10)) return; // CEP

        if (!validateField(stateSpinner, stateLayout)) return;
        if (!validateField(cityEdit, cityLayout)) return;
        if (!validateField(streetEdit, streetLayout)) return;
        if (!validateField(numberEdit, numberLayout)) return;

        if (!validateField(neighborhoodEdit, neighborhoodLayout)) return;
        if (!validateField(complementEdit, complementLayout)) return;

        submitData();
    }

    /**
     * When the fragment becomes visible, phone mode hides the keyboard, and the other mode hides
     * the recovery view after null-checking the activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if ( EllarenApplication.isPhoneRegistration )
            {
                ((WhitelabelActivity)getActivity()).hideKeyboard();
            }
            else
            {
                AuthActivity activity = (AuthActivity)getActivity();
                if ( activity != null )
                {
                    activity.hideRecovery();
                }
            }
        }
    }
}
