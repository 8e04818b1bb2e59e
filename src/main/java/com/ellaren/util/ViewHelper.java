/*
 * Static helpers apply a white-label brand color to text, icons, borders, the status bar and
 * bottom navigation, load remote images through ImageLoader and Glide with cropping, rounding,
 * caching and placeholders, and create or remove launcher shortcuts on Android 7.1 and later.
 * Brand color comes from the Whitelabel that WhiteLabelService returns, with the company_toolbar_2
 * resource as the fallback, and several helpers replace a light brand color with black. An
 * instance made with a Context keeps Resources and the default Display for the screen size
 * queries. Most image and shortcut failures are caught and passed to SentryLogger instead of being
 * thrown.
 */
package com.ellaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ellaren.ImageLoader;
import com.ellaren.ImageRequest;
import com.ellaren.api.ImageListener;
import com.ellaren.chat.listener.DeviceCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.ui.activity.ChangeStatusNotificationActivity;
import com.github.florent37.singledateandtimepicker.internal.SingleDateAndTimeDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewHelper {

  /**
   * Set only by the Context constructor, so it is null on an instance made with the no-argument
   * constructor.
   */
  private Display display;
  /**
   * Set only by the Context constructor; getScreenHeight and getScreenWidth read it first.
   */
  private Resources resources;
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Fetches the image file into the loader's cache without showing it. Both listener callbacks
   * return false, so Glide goes on with its own handling. submit() starts the request in the
   * background and this method returns at once. A null loader or a URL that
   * Utils.validateStringEmpty rejects starts nothing.
   */
  public static void downloadToCache(ImageLoader imageLoader, String imageUrl) {
    if (imageLoader != null && !Utils.validateStringEmpty(imageUrl)){
      imageLoader.downloadOnly().load(imageUrl).listener(new RequestListener<File>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
          return false;
        }
      }).submit();
    }
  }

  /**
   * A null EditText gives false. Only a literal space counts, so a tab or a newline does not.
   */
  public static boolean containsSpace(EditText editText) {
    return editText != null && editText.getText().toString().contains(" ");
  }

  /**
   * A null EditText counts as empty. Whitespace does not, so " " has length 1 and gives false.
   */
  public static boolean isTextEmpty(EditText text) {
    return text == null || text.getText().length() <= 0;
  }


  /**
   * If Utils.isDarkColor reports the brand color as light, black is used instead. A dark brand
   * color is applied as is.
   */
  public static void tintImageWithBrandColor(Activity activity, ImageView imageView) {
    int brandColor = getBrandColor(activity);
    boolean isDarkBrandColor = Utils.isDarkColor(brandColor);

    if (!isDarkBrandColor) {
      brandColor = Color.BLACK;
    }

    tintImage(imageView, brandColor);
  }

  public static void tintImage(ImageView imageView, int color) {
    // ImageView.setColorFilter(int) tints with PorterDuff SRC_ATOP, so the color replaces the
    // opaque pixels and transparent areas stay clear.
    imageView.setColorFilter(color);
  }

  public static void setStatusBarColorToned(Activity activity, Whitelabel whitelabel) {
    try {
      // setStatusBarColor exists only from API 21, so older devices return before the window is
      // touched.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null) {
        return;
      }

      if (!Utils.activityIsActive(activity)) return;

      Window window = activity.getWindow();
      if (window == null) return;

      int colorStart = ViewHelper.getBrandColor(activity);
      SentryLogger.logBreadcrumbOnly("color colorStart: " + colorStart);

      // The status bar gets Utils.toneDownColor of the brand color from getBrandColor, not the raw
      // brand color. Any exception in this block is logged and the bar is left as it was.
      int tonedColor = Utils.toneDownColor(colorStart);
      SentryLogger.logBreadcrumbOnly("color black: " + tonedColor);
      activity.getClass().getSimpleName();

      window.setStatusBarColor(tonedColor);

    } catch (Exception e) {
      SentryLogger.logError(e);
    }
  }

  public static void setTextResource(TextView textView, int id) {
    // Resource id 0 is never a valid id, so it leaves the current text in place.
    if (textView != null && id != 0) {
      textView.setText(id);
    }
  }

  public static void setTextIfNotEmpty(TextView textView, String text) {
    // Null or empty text leaves the current text in place.
    if (textView != null && text != null && !text.isEmpty()) {
      textView.setText(text);
    }
  }

  public static void showErrorOnUi(Activity activity, TextInputLayout inputLayout,
      int errorMessageId) {

    if (!Utils.activityIsActive(activity)) return;

    // The error is set in two hops. LayoutErrorTask runs on the UI thread, then posts the actual
    // setError onto the input layout's own message queue.
    activity.runOnUiThread(new LayoutErrorTask(inputLayout, activity, errorMessageId));
  }

  /**
   * Only TextView and its subclasses change color, and other views are ignored. With a dark brand
   * color the text gets that color. With a light brand color, or no brand color at all, it gets
   * black.
   */
  public static void applyTextColorForBrand(View view, Whitelabel whitelabel) {
    int black = Color.parseColor("#000000");

    if (Utils.hasWhiteLabelColor(whitelabel)) {
      int colorBrand = Utils.parserColor(whitelabel.getMobileColorPrimary());
      boolean isDarkBrandColor = Utils.isDarkColor(colorBrand);

      if (view instanceof EditText) {
        if (!isDarkBrandColor) {
          ((EditText) view).setTextColor(black);
        } else {
          ((EditText) view).setTextColor(colorBrand);
        }
      } else if (view instanceof TextView) {
        if (!isDarkBrandColor) {
          ((TextView) view).setTextColor(black);
        } else {
          ((TextView) view).setTextColor(colorBrand);
        }
      }
    } else if (view instanceof EditText) {
      ((EditText) view).setTextColor(black);
    } else if (view instanceof TextView) {
      ((TextView) view).setTextColor(black);
    }
  }

  /**
   * Uses reflection on the private TextInputLayout field mFocusedTextColor and the private method
   * updateLabelState(boolean). If either is not found, the exception is printed and the label
   * keeps its current color.
   */
  public static void setFocusedLabelColor(TextInputLayout inputLayout, int color) {
    try {
      Field field = inputLayout.getClass().getDeclaredField("mFocusedTextColor");
      field.setAccessible(true);

      // An empty state spec matches every state, so the list returns this one color whether the
      // field is focused or not.
      int[] states = new int[] {};
      int[] colors = new int[] { color };
      ColorStateList myList = new ColorStateList(new int[][] { states }, colors);

      field.set(inputLayout, myList);

      // Called after the field is written, so the label state is recomputed while the new color
      // list is already in place.
      Method method =
          inputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
      method.setAccessible(true);
      method.invoke(inputLayout, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws a rounded border with a white fill. The border uses the brand color, or black when that
   * color is light, and borderSize is passed through to Utils.setShapeRounded.
   */
  public static void setRoundedBackground(Activity activity, View view, float cornerRadius,
      int borderSize) {
    int colorStart = ViewHelper.getBrandColor(activity);
    boolean darkColor = Utils.isDarkColor(colorStart);

    if (!darkColor) {
      colorStart = Color.BLACK;
    }

    setRoundedShape(view, cornerRadius, colorStart, borderSize, Color.WHITE);
  }

  public static void setRoundedShape(View view, float cornerRadius, int borderColor, int borderSize,
      int backgroundColor) {
    Utils.setShapeRounded(view, cornerRadius, borderColor, borderSize, backgroundColor);
  }

  public static void applyButtonStyle(Button button, float cornerRadius, Whitelabel whitelabel) {
  }

  /**
   * The result is inverted compared with the name: true means the password failed
   * Utils.isValidPassword and an alert was shown. false means it passed, or an exception such as a
   * null EditText was caught and logged.
   */
  public static boolean checkPasswordValid(Context context, EditText password) {
    try {
      String passwordAsString = password.getText().toString();
      if (!Utils.isValidPassword(passwordAsString)){
        AlertDialog.Builder alert =
            new AlertDialog.Builder(context, DialogFactory.getDialogTheme());
        alert.setMessage(R.string.password_required_parameters);
        alert.setPositiveButton(R.string.ok, null)
            .create()
            .show();
        return true;
      }
    } catch (Exception e) {
      SentryLogger.captureWarning("Error to show error password", e);
    }

    return false;
  }

  /**
   * Loads the photo center-cropped with 20 px rounded corners and no margin.
   * DiskCacheStrategy.DATA caches the downloaded source, not the transformed result. If any
   * argument is null, nothing is loaded.
   */
  public static void loadImage(ImageLoader imageLoader, String photo, final ImageView avatar) {

    if (imageLoader != null && photo != null && avatar != null) {
      try {
        imageLoader.load(photo).listener(new RequestListener<Drawable>() {
          @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
              boolean isFirstResource) {
            return false;
          }

          @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
              DataSource dataSource, boolean isFirstResource) {
            return false;
          }
        })
            .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCornersTransformation(20, 0))))
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))

            .into(avatar);
      } catch (Exception e){
        SentryLogger.logError(e);
      }

    }
  }

  /**
   * Same crop and rounding as loadImage, but with a caller-chosen radius and cache strategy. The
   * two resource ids set the view's background, not its image, once the load fails or succeeds. A
   * value of 0 skips that background change.
   */
  public static void loadImageWithPlaceholders(ImageLoader imageLoader, String photo,
      final ImageView avatar, int borderRadius, int resourceIdSuccess, int placeholder,
      DiskCacheStrategy cacheStrategy) {

    if (imageLoader != null && photo != null && avatar != null) {
      try {
        imageLoader.load(photo).listener(new RequestListener<Drawable>() {
          @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
              boolean isFirstResource) {
            // Returning false still lets Glide apply its own error drawable, if any, after the
            // background is set.
            if (placeholder != 0) {
              avatar.setBackgroundResource(placeholder);
            }
            return false;
          }

          @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
              DataSource dataSource, boolean isFirstResource) {
            if (resourceIdSuccess != 0) {
              avatar.setBackgroundResource(resourceIdSuccess);
            }
            return false;
          }
        })
            .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCornersTransformation(borderRadius, 0))))
            .apply(new RequestOptions().diskCacheStrategy(cacheStrategy))
            .into(avatar);
      } catch (Exception e){
        SentryLogger.logError(e);
      }
    }
  }

  /**
   * The view first gets an optional placeholder image and a background color. The background may
   * be a color string for Utils.parserColor or an int color. An empty string, the text "null" or
   * int 0 leaves the background unchanged. Objects of any other type are ignored.
   */
  public static void loadImageWithBackground(String photo, ImageLoader imageLoader,
      ImageView imageView, Object background, int placeImageResource) {
    if (imageLoader != null && imageView != null) {
      try {
        if (placeImageResource != 0) {
          imageView.setImageResource(placeImageResource);
        }

        // A null photo becomes "", so load() always receives a String model.
        if (photo == null) {
          photo = "";
        }

        if (background instanceof String) {
          String backgroundStr = (String) background;
          if (backgroundStr != null && !backgroundStr.equals("null") && backgroundStr.length() > 0) {
            imageView.setBackgroundColor(Utils.parserColor(backgroundStr));
          }
        } else if (background instanceof Integer) {
          int backgroundInt = (int) background;
          if (backgroundInt != 0) {
            imageView.setBackgroundColor(backgroundInt);
          }
        }
      } catch (IllegalArgumentException e) {
        SentryLogger.logError(e);
      }

      try {
        ImageRequest<Drawable> photoLoader = imageLoader.load(photo);

        Drawable drawable = imageView.getDrawable();
        // Keep the current image while loading, unless its bitmap was already recycled
        if (drawable instanceof BitmapDrawable &&
            !((BitmapDrawable) drawable).getBitmap().isRecycled()) {
          photoLoader = photoLoader.placeholder(drawable);
        }

        photoLoader.listener(new RequestListener<Drawable>() {
          @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
              boolean isFirstResource) {
            return false;
          }

          @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
              DataSource dataSource, boolean isFirstResource) {
            return false;
          }
        })
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
            .override(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
            .into(imageView);
      } catch (Exception e) {
        SentryLogger.logError(e);
      }
    }
  }

  /**
   * Shows a single date picker. The today label is white when todayNumberColor is dark and black
   * otherwise. A non-null date is passed to callback, which must not be null.
   */
  public static void showDatePicker(Activity activity, String title, Date todayDateToSelect,
      int todayNumberColor, final DeviceCallback.DateCallback callback) {

    SingleDateAndTimeDialog.Builder singleDateAndTimeDialog =
        new SingleDateAndTimeDialog.Builder(activity);

    singleDateAndTimeDialog.setTitle(title);
    singleDateAndTimeDialog.setTodayTextColor(Utils.isDarkColor(todayNumberColor) ? Color.WHITE : Color.BLACK);

    singleDateAndTimeDialog.setTextColor(todayNumberColor);
    singleDateAndTimeDialog.setTimeZone(TimeZone.getDefault());

    // The maximum is taken once, when the dialog is built, so dates after that moment cannot be
    // chosen.
    Date maxDate = new Date();
    singleDateAndTimeDialog.setMaxDate(maxDate);

    singleDateAndTimeDialog.setDefaultDate(todayDateToSelect);

    singleDateAndTimeDialog.setDateListener(new SingleDateAndTimeDialog.OnDateChangedListener() {
      @Override public void onDateChanged(Date date) {
        if (date != null) {
          callback.onDate(date);
        }
      }
    });

    singleDateAndTimeDialog.show();
  }

  /**
   * Tints each item's icon with SRC_ATOP. The item whose id equals selectedItemId gets
   * getContrastBrandColor and all others get bottom_navigation_color. Items with no icon are
   * neither tinted nor checked. No item is unchecked here.
   */
  public static void tintBottomMenu(Activity activity, Menu menu, int selectedItemId) {
    if (Utils.activityIsActive(activity) && menu != null) {

      for (int i = 0; i < menu.size(); i++) {

        MenuItem menuItem = menu.getItem(i);

        if (menuItem != null) {
          Drawable icon = menuItem.getIcon();
          boolean isSelected = (menuItem.getItemId() == selectedItemId);
          int color = isSelected ? ViewHelper.getContrastBrandColor(activity)
              : activity.getResources().getColor(R.color.bottom_navigation_color);

          if (icon != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            menuItem.setIcon(icon);
            if (isSelected) {
              menuItem.setChecked(true);
            }
          }
        }
      }
    }
  }

  public static void setNavigationTextColors(Activity activity, BottomNavigationView bottomNav) {

    if (!Utils.activityIsActive(activity)) return;

    // ColorStateList uses the first spec that matches. The negated state_checked spec covers
    // unchecked items and the second spec covers checked ones, so each item gets exactly one of
    // the two colors.
    ColorStateList colorStateList = new ColorStateList(new int[][] {
        new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked }

    }, new int[] {
        activity.getResources().getColor(R.color.bottom_navigation_color),
        ViewHelper.getContrastBrandColor(activity)
    });

    bottomNav.setItemTextColor(colorStateList);
  }

  public static void setEndDrawable(Activity activity, AppCompatEditText input, int drawableId) {
    Drawable iconDrawable = ViewHelper.getDrawableForTheme(activity, drawableId);
    // The drawable goes in the end (right) slot at its intrinsic bounds, and the other three slots
    // are cleared.
    input.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
  }

  /**
   * A null description hides the view. An empty one makes it visible, but setTextIfNotEmpty leaves
   * the old text. Alpha is reset to 1 in case it was faded earlier. A brandColor of 0 keeps the
   * current text color.
   */
  public static void setTextOrHide(TextView textView, String description,
      int brandColor) {

    if (description == null) {
      textView.setVisibility(View.GONE);
      return;
    }

    ViewHelper.setTextIfNotEmpty(textView, description);
    textView.setVisibility(View.VISIBLE);
    textView.setAlpha(1.0f);
    if (brandColor != 0) {
      textView.setTextColor(brandColor);
    }
  }

  public static void setupToolbar(final AppCompatActivity appCompatActivity, Toolbar toolbar) {
    // Always shows the home/up affordance.
    ViewHelper.setupToolbarWithHome(appCompatActivity, toolbar, true);
  }

  public static void setupToolbarWithHome(final AppCompatActivity appCompatActivity, Toolbar toolbar,
      boolean useHome) {
    if (toolbar != null && appCompatActivity != null) {
      appCompatActivity.setSupportActionBar(toolbar);

      ActionBar actionBar = appCompatActivity.getSupportActionBar();

      if (actionBar != null) {
        // The title is set to "" so that the action bar shows none.
        actionBar.setTitle("");

        actionBar.setDisplayShowHomeEnabled(useHome);
        actionBar.setDisplayHomeAsUpEnabled(useHome);
      }
    } else {
      SentryLogger.logBreadcrumbOnly("toolbar or appCompatActivity is null");
    }
  }


  public static void addShortcut(Context context, String id, String shortLabel, Object iconImage,
      Intent intent) {
    // Passes an empty long label, which createShortcut replaces with the short label.
    ViewHelper.addShortcutWithShortLabel(context, id, shortLabel, "", iconImage, intent);
  }

  public static void addShortcutWithShortLabel(Context context, String id, String shortLabel,
      String longLabel, Object iconImage, Intent intent) {

    // Rank -1 tells createShortcut not to set a rank.
    createShortcut(context, id, shortLabel, longLabel, iconImage, intent, -1);
  }

  public static void createShortcut(Context context, String id, String shortLabel,
      String longLabel, Object iconImage, Intent intent, int rank) {

    // Dynamic shortcuts exist only from API 25, and on older devices nothing happens. An Integer
    // icon is a drawable resource id. A Bitmap icon is cut into a circle first. Any other type
    // leaves the shortcut without an icon.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && context != null) {
      ShortcutManager shortcutManager =
          context.getSystemService(ShortcutManager.class);

      if (shortcutManager != null) {
        ShortcutInfo.Builder shortcutBuilder = new ShortcutInfo.Builder(context, id);

        // A short label of up to 10 characters is kept whole. From 11 characters on, only the
        // first 9 remain, so a 12-character label shows 9. It must not be null.
        shortcutBuilder.setShortLabel(shortLabel.length() > 10 ? shortLabel.substring(0, 9) : shortLabel);

        // If Utils.validateStringEmpty reports the long label empty, the short one is reused. Up to
        // 25 characters it is kept, and longer text is cut to its first 24.
        longLabel = Utils.validateStringEmpty(longLabel) ? shortLabel : longLabel;
        shortcutBuilder.setLongLabel(longLabel.length() > 25 ? longLabel.substring(0, 24) :
            longLabel);

        if (iconImage instanceof Integer) {
          Icon icon = Icon.createWithResource(context, (int) iconImage);
          shortcutBuilder.setIcon(icon);
        } else if (iconImage instanceof Bitmap) {
          Bitmap iconWithCircle =
              toCircleBitmap((Bitmap) iconImage);

          Icon icon = Icon.createWithBitmap(iconWithCircle);
          shortcutBuilder.setIcon(icon);
        }

        shortcutBuilder.setIntent(intent);

        // -1 marks an unset rank, so the shortcut keeps the default rank given by ShortcutManager.
        if (rank != -1) {
          shortcutBuilder.setRank(rank);
        }

        ShortcutInfo shortcut = shortcutBuilder.build();
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
      }
    }
  }

  /**
   * Adds a shortcut that opens ChangeStatusNotificationActivity. Its bell icon and labels follow
   * the user's push-all flag. If there is no stored user or the icon cannot be rendered, nothing
   * is added. Exceptions are logged with a tag.
   */
  public static void addStatusShortcut(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && activity != null) {
      try {
        User2 user2 = UserService.getUser(activity);
        if (user2 == null) return;

        Intent intent =
            new Intent(activity, ChangeStatusNotificationActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // setFlags replaces any earlier flags, so this is the only flag on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        boolean isPushAllEnabled = user2.isPushAllEnable();

        int iconId =
            isPushAllEnabled ? R.drawable.vector_bell : R.drawable.vector_bell_off;

        // The vector resource is drawn into a bitmap because createShortcut only cuts Bitmap icons
        // into circles.
        Bitmap resource = loadBitmapFromResource(activity, iconId);
        if (resource == null) return;

        String id = "status";
        String shortLabel = isPushAllEnabled ? activity.getResources()
            .getString(R.string.short_status_notification_enable) : activity.getResources()
            .getString(R.string.short_status_notification_disable);
        String longLabel =
            isPushAllEnabled ? activity.getResources().getString(R.string.status_notification_enable)
                : activity.getResources().getString(R.string.status_notification_disable);

        // Because the id "status" is fixed, a later call updates this dynamic shortcut instead of
        // adding another. Rank 0 puts it first.
        createShortcut(activity, id, shortLabel, longLabel, resource, intent, 0);
      } catch (Exception e) {
        SentryLogger.logErrorWithMessage(e, "createShortcutNotification");
      }
    }
  }

  public static void removeAllShortcuts(Context context) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && context != null) {
        ShortcutManager shortcutManager =
            context.getSystemService(ShortcutManager.class);

        if (shortcutManager != null) {
          // Removes dynamic shortcuts only. Pinned and manifest shortcuts are not affected.
          shortcutManager.removeAllDynamicShortcuts();
        }
      }
    } catch (Exception e) {
      SentryLogger.logError(e);
    }
  }

  /**
   * Returns true as soon as the request is submitted, not when the image loads. The bitmap or the
   * failure reaches the caller only through listener. DiskCacheStrategy.ALL caches both the source
   * and the decoded result.
   */
  public static boolean loadBitmapInto(RequestManager imageLoader, String imageUrl,
      RequestListener<Bitmap> listener) {
    if (imageLoader != null && !Utils.validateStringEmpty(imageUrl)){
      imageLoader.asBitmap().load(imageUrl)
          .listener(listener)
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).submit();

      return true;
    }
    return false;
  }

  public static int getBrandColor(Activity activity) {
    Whitelabel whiteLabel = WhiteLabelService.getWhiteLabel(activity);

    // Returns the white-label primary color if there is one, otherwise company_toolbar_2. No light
    // or dark check is applied here.
    return Utils.hasWhiteLabelColor(whiteLabel)
        ? Utils.parserColor(whiteLabel.getMobileColorPrimary())
        : activity.getResources().getColor(R.color.company_toolbar_2);
  }

  /**
   * Differs from getContrastBrandColor only in the fallback. Here company_toolbar_2 is returned as
   * is, while there it is also replaced by black when light.
   */
  public static int getBrandColorForText(Activity activity) {
    int colorBrand;
    Whitelabel whiteLabel = WhiteLabelService.getWhiteLabel(activity);

    if (Utils.hasWhiteLabelColor(whiteLabel)) {
      colorBrand = Utils.parserColor(whiteLabel.getMobileColorPrimary());
      if (!Utils.isDarkColor(colorBrand)) {
        colorBrand = Color.BLACK;
      }
    } else {
      colorBrand = activity.getResources().getColor(R.color.company_toolbar_2);
    }

    return colorBrand;
  }

  /**
   * Both the white-label color and the fallback go through the dark check. For example, a white
   * brand color gives black, and a dark one comes back unchanged.
   */
  public static int getContrastBrandColor(Activity activity) {
    int colorBrand;
    Whitelabel whiteLabel = WhiteLabelService.getWhiteLabel(activity);

    if (Utils.hasWhiteLabelColor(whiteLabel)) {
      colorBrand = Utils.parserColor(whiteLabel.getMobileColorPrimary());
    } else {
      colorBrand = activity.getResources().getColor(R.color.company_toolbar_2);
    }

    if (!Utils.isDarkColor(colorBrand)) {
      colorBrand = Color.BLACK;
    }

    return colorBrand;
  }

  /**
   * The output is a square whose side is the shorter edge. For 200x120 the side is 120 and the
   * radius is 60. The radius uses integer division, so a side of 121 gives a radius of 60. The
   * whole source, not a centered part, is scaled into that square.
   */
  public static Bitmap toCircleBitmap(Bitmap bitmap) {
    float roundPx;
    int size;

    if (bitmap.getWidth() > bitmap.getHeight()) {
      roundPx = bitmap.getHeight() / 2;
      size = bitmap.getHeight();
    } else {
      roundPx = bitmap.getWidth() / 2;
      size = bitmap.getWidth();
    }

    Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, size, size);

    paint.setAntiAlias(true);

    // Starts fully transparent, so everything outside the circle stays transparent.
    canvas.drawARGB(0, 0, 0, 0);

    canvas.drawCircle(roundPx, roundPx, roundPx, paint);

    // SRC_IN keeps bitmap pixels only where the circle was drawn, which cuts the image to the
    // circle.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, null, rect, paint);

    return output;
  }

  public static Drawable getDrawableForTheme(Activity activity, int drawableId) {
    // Resources.getDrawable(int, Theme) is API 21 and resolves theme attributes used inside the
    // drawable.
    return activity.getResources().getDrawable(drawableId, activity.getTheme());
  }

  /**
   * Renders a drawable resource into a bitmap at its intrinsic size, or at 250x250 when it reports
   * no intrinsic size, for example -1. Below API 21, or when the drawable is null, the result is
   * null.
   */
  @Nullable private static Bitmap loadBitmapFromResource(Activity activity, int iconId) {
    Bitmap bitmap = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Drawable drawable = activity.getDrawable(iconId);

        if (drawable == null) return null;

        bitmap = drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 ?
            Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888) :
            Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
      }
    } catch (Exception e) {
      SentryLogger.logErrorWithMessage(e, "getImageFromResources");
    }

    return bitmap;
  }

  public static float dpToPx(float dp, Resources resources) {
    // Multiplies by the display density. For example, 16 dp at density 2.0 gives 32 px.
    return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp,
        resources.getDisplayMetrics());
  }

  /**
   * The listener receives onImageLoaded with the bitmap or onCancel on failure. SimpleTarget's
   * default constructor asks for the original size, so the bitmap is not scaled down to a view. A
   * null loader or listener starts nothing.
   */
  public static void loadBitmapWithCallback(ImageLoader imageLoader, String photoProfile,
      DiskCacheStrategy diskCacheStrategy, ImageListener imageListener) {

    if (imageLoader != null && imageListener != null) {
      try {
        imageLoader.asBitmap().load(photoProfile)
            .diskCacheStrategy(diskCacheStrategy).into(new SimpleTarget<Bitmap>() {
          @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
            imageListener.onCancel();
            super.onLoadFailed(errorDrawable);
          }

          @Override public void onResourceReady(@NonNull Bitmap resource,
              @Nullable Transition<? super Bitmap> transition) {
            imageListener.onImageLoaded(resource);
          }
        });
      } catch (Exception e) {
        SentryLogger.logError(e);
      }
    }
  }


  public int getScreenHeight() {
    DisplayMetrics metrics = resources.getDisplayMetrics();
    int screenHeight = metrics.heightPixels;

    // From API 13 the Display value replaces the DisplayMetrics value. Both are in pixels, and
    // both need an instance made with the Context constructor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      screenHeight = this.display.getHeight();
    }

    return screenHeight;
  }

  public int getScreenWidth() {
    DisplayMetrics metrics = resources.getDisplayMetrics();
    int screenWidth = metrics.widthPixels;

    // Same pattern as getScreenHeight: the metrics width is replaced by Display.getWidth from API
    // 13.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      screenWidth = this.display.getWidth();
    }

    return screenWidth;
  }

  /**
   * The height the navigation bar takes from the screen: the real display height less the height
   * left to apps. 0 below API 17 or when no bar is shown.
   */
  public int getNavigationBarHeight() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return 0;
    }
    DisplayMetrics realMetrics = new DisplayMetrics();
    display.getRealMetrics(realMetrics);
    DisplayMetrics usableMetrics = new DisplayMetrics();
    display.getMetrics(usableMetrics);
    // For example, a real height of 2400 and a usable height of 2280 give 120. Math.max keeps the
    // result at 0 or more.
    return Math.max(0, realMetrics.heightPixels - usableMetrics.heightPixels);
  }

  /**
   * Takes the Resources and the WindowManager's default display once, so later screen queries make
   * no further system service calls.
   */
  public ViewHelper(Context context) {
    resources = context.getResources();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();
  }

  /**
   * Leaves display and resources null, so only the static helpers can be used on this instance.
   */
  public ViewHelper() {

  }

  /**
   * First hop of showErrorOnUi. It holds the layout, the activity and the message id until run()
   * on the UI thread. A null layout makes it do nothing.
   */
  static final class LayoutErrorTask implements Runnable {

    final TextInputLayout textInputLayout;
    final Activity activity;
    final int errorResId;

    LayoutErrorTask(TextInputLayout textInputLayout,
        Activity activity, int errorResId) {

      this.textInputLayout = textInputLayout;
      this.activity = activity;
      this.errorResId = errorResId;
    }

    @Override public void run() {
      final ErrorMessageTask errorTask =
          new ErrorMessageTask(this);

      if (textInputLayout != null) {
        // Posting queues the update on the layout's handler, so it runs after the work already
        // queued there.
        textInputLayout.post(errorTask);
      }
    }

    class ErrorMessageTask implements Runnable {

      final LayoutErrorTask outer;

      ErrorMessageTask(LayoutErrorTask layoutErrorTask) {
        this.outer = layoutErrorTask;
      }

      /**
       * Sets the error text from the enclosing task's resource id, then moves focus to the layout
       * so the field with the error receives input.
       */
      @Override public void run() {
        this.outer.textInputLayout.setError(activity.getResources().getString(errorResId));
        this.outer.textInputLayout.requestFocus();
      }
    }
  }
}
