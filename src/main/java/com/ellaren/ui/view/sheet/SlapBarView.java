package com.ellaren.ui.view.sheet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * SlapBarView inflates a slapbar layout, adds it to itself and sets it as the dragView of the
 * sheet. The view is placed at the bottom of its parent.
 */

public abstract class SlapBarView extends BaseSheetView {

  private View slapBar; // The View that serves as a slapbar for the sheet

  // Dimensions of the slapbar. Default values are assigned at the first attach() call (MATCH_PARENT
  // on width and WRAP_CONTENT on height)
  private int width = LayoutParams.MATCH_PARENT;
  /**
   * -1 marks the height as unset. applySizeDefaults() replaces any value <= 0, so the height ends
   * up as WRAP_CONTENT.
   */
  private int height = -1;

  /**
   * Constructor overload to resolve reference to super(context, attrs, defStyle);
   */
  public SlapBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Constructor overload. Calls attach() after the super constructor
   */
  public SlapBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Layout params and the drag view are set here, before this view has a parent.
    attach();
  }

  /**
   * @return the inflated layout that serves as a slapbar
   */
  public View getSlapBar() {
    return slapBar;
  }

  /**
   * Default constructor (width = MATCH_PARENT and height = WRAP_CONTENT). Inflate the layout using
   * the given activity to inflate it and
   * its context for the View
   */
  public SlapBarView(Activity activity) {
    // This chain runs attach() before the slapbar below is inflated and added.
    this(activity, null);
    // The slapbar is inflated against this container so its layout params are resolved, but it is
    // added to this view, not to the container.
    ViewGroup container = activity.findViewById(android.R.id.content);

    // Inflate the layout of the slapbar with the content view of the activity as parent
    slapBar = activity
        .getLayoutInflater()
        .inflate(getLayoutId(), container, false);

    // Add this to the content of the activity
    container.addView(this);

    // Add the slapbar to this
    addView(slapBar);
  }

  /**
   * Apply the default width and height to the attribute
   */
  private void applySizeDefaults() {

    // If the dimensions have not been attributed yet
    if (width <= 0) {
      // FILL_PARENT has the same value as MATCH_PARENT. Every non-positive width, WRAP_CONTENT
      // included, becomes full width.
      width = LayoutParams.FILL_PARENT;
    }
    // Only a positive pixel height survives. MATCH_PARENT and the -1 marker both become
    // WRAP_CONTENT.
    if (height <= 0) {
      height = LayoutParams.WRAP_CONTENT;
    }
  }

  /**
   * Applies the default size, places this View at the bottom of its parent and sets the slapbar
   * as the dragView of the sheet.
   */

  public SlapBarView attach() {

    applySizeDefaults();

    // Creates the params and sets them to this View
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    // FrameLayout parents honour this gravity and pin the view to their bottom edge.
    params.gravity = Gravity.BOTTOM;
    setLayoutParams(params);

    // The slapbar is the handle used to drag the sheet
    setDragView(slapBar);

    applyStyle();
    applyDragBehavior();

    return this;
  }

  /**
   * Sets the radius of the corners
   */
  public SlapBarView setRadius(double radiusPixels) {
    style.setRadius(radiusPixels);
    return this;
  }

  /**
   * Sets the MessageListener for this slapbar
   */
  public SlapBarView setListener(MessageListener listener) {
    this.messageListener = listener;
    return this;
  }

  /**
   * Sets the elevation to apply to this
   */
  public SlapBarView setElevation(double elevationDP) {
    style.setElevation(elevationDP);
    return this;
  }

  /**
   * @return the layout resource id of the slapbar
   */
  protected abstract int getLayoutId();
}
