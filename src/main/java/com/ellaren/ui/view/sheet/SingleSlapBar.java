package com.ellaren.ui.view.sheet;

import android.app.Activity;
import android.widget.TextView;

import com.ellaren.ui.view.sheet.util.DimenUtils;
import com.solucoes.clean.R;

/**
 * SingleSlapBar is a SlapBarView holding a single TextView, whose layout is
 * R.layout.single_slapbar
 */

public class SingleSlapBar extends SlapBarView {
  /**
   * Null until bindTextView() runs. setText, setTextColor, setTextGravity and setPaddingDp need it
   * bound first.
   */
  private TextView textView;

  /**
   * Constructor calls super constructor with the activity, which inflates the slapbar layout
   */
  public SingleSlapBar(Activity context) {
    // The superclass constructor calls getLayoutId() before this class's fields are set.
    super(context);
  }

  /**
   * Sets the color of the slap bar
   */
  public SingleSlapBar setBarColor(int color) {
    getSlapBar().setBackgroundColor(color);
    return this;
  }

  /**
   * Looks up the TextView of the slapbar layout and keeps it in a field
   */
  public SingleSlapBar bindTextView() {
    textView = getSlapBar().findViewById(R.id.text);
    return this;
  }

  /**
   * Sets the text of the TextView
   */
  public SingleSlapBar setText(String text) {
    textView.setText(text);
    return this;
  }

  /**
   * Sets the color of the TextView from a color resource id
   */
  public SingleSlapBar setTextColor(int color) {
    // Takes a color resource id, unlike setBarColor, which takes a color value.
    textView.setTextColor(getResources().getColor(color));
    return this;
  }

  /**
   * Set the gravity of the TextView
   */
  public SingleSlapBar setTextGravity(int gravity) {
    textView.setGravity(gravity);
    return this;
  }

  /**
   * Set the padding, in dP, to the TextView
   */
  public SingleSlapBar setPaddingDp(int left, int top, int right, int bottom) {
    textView.setPadding(
        DimenUtils.dpToPx(getResources(), left),
        DimenUtils.dpToPx(getResources(), top),
        DimenUtils.dpToPx(getResources(), right),
        DimenUtils.dpToPx(getResources(), bottom)
    );
    return this;
  }

  /**
   * @return the id of the slapbar layout
   */
  @Override protected int getLayoutId() {
    // Called during superclass construction, so it must not read instance fields.
    return R.layout.single_slapbar;
  }
}
