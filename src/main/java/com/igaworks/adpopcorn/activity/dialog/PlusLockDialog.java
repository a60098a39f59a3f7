/*
 * Builds a full-screen dialog in code, in either a portrait or a landscape arrangement, showing a
 * badge, two images loaded from fixed addresses, a title, a subtitle and a confirm button.
 * onCreate first runs initialize, which reads the screen scale factors, builds the rounded button
 * background and picks a banner address by device language. One of the two builders then turns
 * those shared fields and the loaded labels into a view tree. Every size in the builders is a
 * design value multiplied by widthScale or heightScale. The confirm button dismisses the dialog
 * and then forwards its click to the constructor's listener, the close button only dismisses, and
 * onStop passes the window's views to a recycling helper.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.SharedPreferenceHelper;
import com.igaworks.adpopcorn.cores.common.DialogLabels;
import com.igaworks.adpopcorn.cores.common.ImageUtils;
import com.igaworks.adpopcorn.cores.common.ScreenUtils;
import com.igaworks.adpopcorn.style.ThemeColors;
import com.igaworks.util.RecycleUtils;

import java.util.Locale;

/**
 * The content view is built in code and set in onCreate; the dark #cc000000 backdrop comes from
 * the built container, while other window styling comes from the theme passed to the constructor.
 */
public class PlusLockDialog extends Dialog {
	
	/**
	 * Must be an Activity, because initialize casts it for ScreenUtils; it is also the context
	 * every child view is created with.
	 */
	private Context context;
	/**
	 * Read only in onCreate to choose the builder, so it fixes the arrangement for the whole life
	 * of the dialog.
	 */
	private boolean landscape;
	/**
	 * Both scale fields stay 0.0 until initialize assigns them, which is why onCreate calls
	 * initialize before either builder; built earlier, every scaled size would be zero.
	 */
	private double widthScale;
	private double heightScale;
	private View.OnClickListener confirmListener;
	private DialogLabels labels;
	/**
	 * Created in initialize and used as the background of the single confirm button that the
	 * chosen builder creates.
	 */
	private GradientDrawable roundedBackground;
	/**
	 * Assigned by initialize to one of the three language-specific banner constants and loaded
	 * into the banner view by both builders.
	 */
	private String localizedHelpUrl;
	private final String koHelpUrl = "https://static.example/pluslock/new_offerwall_help_ko_01.png";
	private final String jaHelpUrl = "https://static.example/pluslock/new_offerwall_help_ja_01.png";
	private final String enHelpUrl = "https://static.example/pluslock/new_offerwall_help_en_01.png";
	private final String offerwallHelpUrl = "https://static.example/pluslock/offerwall_help_02.png";
	/**
	 * A field rather than a local so the builder can assign it and the asynchronous load callback
	 * can still reach the same view when the bitmap arrives.
	 */
	private ImageView helpImageView;
	
	public PlusLockDialog(Context context, int theme, boolean landscape, View.OnClickListener confirmListener) {
		super(context, theme);
		this.context = context;
		this.landscape = landscape;
		this.confirmListener = confirmListener;
		
		// Labels are loaded here, before onCreate, so the title, subtitle and button texts are
		// ready when the views are built.
		labels = DialogLabels.getInstance(context);
		labels.load();
	}

	private void initialize() {
		
		// The cast throws ClassCastException if the dialog was created with a context that is not
		// an Activity, such as an application context.
		ScreenUtils.initialize((Activity)context);
		
		widthScale = ScreenUtils.getWidthScale();
		heightScale = ScreenUtils.getHeightScale();

		// The corner radius scales with screen height; for example, a heightScale of 1.5 gives 40
		// * 1.5 = 60 pixels.
		int radius = (int) ((40) * heightScale);
		// Both gradient stops use the same theme color, so the linear gradient draws as a solid
		// fill.
		roundedBackground = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { ThemeColors.getColor(0), ThemeColors.getColor(0) });
		roundedBackground.setShape(GradientDrawable.RECTANGLE);
		// The eight values are the x and y radii of the four corners in turn, so every corner gets
		// the same rounding.
		roundedBackground.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		String language = Locale.getDefault().getLanguage();
		// Matching uses contains, not equals: a language of "ko" selects the Korean banner, "ja"
		// the Japanese one, and any other value, such as "en" or "fr", falls back to the English
		// banner.
		localizedHelpUrl = (language != null && language.contains("ko")) ? koHelpUrl : (language != null && language.contains("ja") ? jaHelpUrl : enHelpUrl); 
	}
	
	private View buildPortraitLayout() {
		
		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerLayout.setBackgroundColor(Color.parseColor("#cc000000"));
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Only horizontal padding is applied, 25 design units on each side; for example, a
		// widthScale of 2 gives 50 pixels.
		containerLayout.setPadding((int)(25 * widthScale), 0, (int)(25 * widthScale), 0);
		
		LinearLayout topLayout = new LinearLayout(context);
		// The top row is 96 design units tall and holds the badge on the left and the close button
		// on the right.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (96 * heightScale));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		topLayout.setLayoutParams(layoutParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// The badge stacks the lock icon over its background image inside a FrameLayout of the
		// same 123 by 56 size.
		FrameLayout layout = new FrameLayout(context);
		layoutParams = new LinearLayout.LayoutParams((int) (123 * widthScale), (int) (56 * heightScale));
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		layout.setLayoutParams(layoutParams);
		ImageView bgImage = new ImageView(context);
		bgImage.setLayoutParams(new FrameLayout.LayoutParams((int) (123 * widthScale), (int) (56 * heightScale)));
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/btn_pluslock_on_bg.png", bgImage, true);
		layout.addView(bgImage);
		ImageView lockImage = new ImageView(context);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (40 * widthScale), (int) (21 * heightScale));
		frameLayoutParams.leftMargin = (int) (20 * widthScale);
		frameLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		lockImage.setLayoutParams(frameLayoutParams);
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/btn_pluslock_on.png", lockImage, false);
		// MULTIPLY tints the lock icon with theme color 0, the same color the confirm button
		// background uses.
		lockImage.setColorFilter(ThemeColors.getColor(0), PorterDuff.Mode.MULTIPLY);
		layout.addView(lockImage);
		topLayout.addView(layout);
		
		//spacer
		ImageView space = new ImageView(context);
		// A zero-width view with weight 1 takes all the spare width in the row, pushing the close
		// button to the right edge.
		space.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
		topLayout.addView(space);
		
		ImageView closeButton = new ImageView(context);
		// Both dimensions use widthScale, so the close button stays square whatever the two scale
		// factors are.
		layoutParams = new LinearLayout.LayoutParams((int) (40 * widthScale), (int) (40 * widthScale));
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		closeButton.setLayoutParams(layoutParams);
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_close.png", closeButton, true);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		topLayout.addView(closeButton);
		
		containerLayout.addView(topLayout);
		
		final ImageView bannerView = new ImageView(context);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (590 * widthScale), (int) (200 * heightScale));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.bottomMargin = (int) (20 * heightScale);
		bannerView.setLayoutParams(ll);
		// The callback sets the bitmap only when it is non-null, so a failed load leaves the
		// banner blank while it keeps its reserved size.
		ImageUtils.load(context, localizedHelpUrl, bannerView, (int) (590 * widthScale), (int) (200 * widthScale), new ImageUtils.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if(bitmap != null) {
					bannerView.setImageBitmap(bitmap);
				}
			}
		});
		containerLayout.addView(bannerView);
		
		// This reassigns the shared field that the callback below reads when the help image
		// arrives.
		helpImageView = new ImageView(context);
		ll = new LinearLayout.LayoutParams((int) (526 * widthScale), (int) (603 * heightScale));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.bottomMargin = (int) (36 * heightScale);
		helpImageView.setLayoutParams(ll);
		
		ImageUtils.load(context, offerwallHelpUrl, helpImageView, (int) (526 * widthScale), (int) (603 * widthScale), new ImageUtils.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if(bitmap != null) {
					helpImageView.setImageBitmap(bitmap);
				}
			}
		});
		containerLayout.addView(helpImageView);
		
		TextView titleTextView = new TextView(context);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER_HORIZONTAL;
		tp.bottomMargin = (int) (12 * heightScale);
		titleTextView.setLayoutParams(tp);
		titleTextView.setGravity(Gravity.CENTER);
		// COMPLEX_UNIT_PX takes the scaled value as raw pixels with no further density scaling;
		// for example, 28 * 1.5 gives 42 px, cast to int.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * heightScale));
		titleTextView.setTextColor(Color.parseColor("#ffffff"));
		titleTextView.setText(labels.titleText);
		String str = labels.titleText;
		// Only the first "ON" is styled; for a title of "Lock ON", pos is 5, and the red bold
		// spans cover indices 5 to 7, exactly those two characters.
		int pos = str.indexOf("ON", 0);
		if (pos != -1) {
			Spannable s = new SpannableString(titleTextView.getText());
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6766")), pos, pos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTextView.setText(s);
		}
		containerLayout.addView(titleTextView);

		
		TextView textView = new TextView(context);
		tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER_HORIZONTAL;
		tp.bottomMargin = (int) (34 * heightScale);
		textView.setLayoutParams(tp);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * heightScale));
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setText(labels.subtitleText);

		// The subtitle is styled only when it is non-null and contains "ON"; otherwise it keeps
		// the plain text set just above, and any exception thrown while styling is swallowed.
		try {
			if(labels.subtitleText != null && labels.subtitleText.contains("ON")) {
				String lockOnStr = labels.subtitleText;
				int lockOnPos = lockOnStr.indexOf("ON", 0);
				Spannable lockOnSpan = new SpannableString(textView.getText());
				lockOnSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6766")), lockOnPos, lockOnPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				lockOnSpan.setSpan(new StyleSpan(Typeface.BOLD), lockOnPos, lockOnPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(lockOnSpan);
			}
		}
		catch (Exception e) {
		}

		containerLayout.addView(textView);
		
		
		// The confirm button is a TextView of 500 by 80 design units drawn on the rounded
		// theme-colored background.
		TextView btnTextView = new TextView(context);
		ll = new LinearLayout.LayoutParams((int) (500 * widthScale), (int) (80 * heightScale));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		btnTextView.setLayoutParams(ll);
		btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * heightScale));
		btnTextView.setText(labels.buttonText);
		btnTextView.setGravity(Gravity.CENTER);
		btnTextView.setTextColor(Color.parseColor("#ffffff"));
		btnTextView.setBackgroundDrawable(roundedBackground);
		// The OR keeps the existing paint flags and adds synthetic bold on top.
		btnTextView.setPaintFlags(btnTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		// The shadow has radius 2 and a 4-pixel downward offset, in black with alpha 0x33, about
		// 20 percent opacity.
		btnTextView.setShadowLayer(2, 0, 4, 0x33000000);
		btnTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs; with a null listener, the
				// click only closes the dialog.
				dismiss();

				if(confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		containerLayout.addView(btnTextView);

		return containerLayout;
	}
	
	/**
	 * Splits the screen into two equal-weight columns: the left one holds the badge row, banner,
	 * title, subtitle and confirm button, and the right one holds the close row and the help
	 * image.
	 */
	private LinearLayout buildLandscapeLayout() {

		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerLayout.setBackgroundColor(Color.parseColor("#cc000000"));
		containerLayout.setOrientation(LinearLayout.HORIZONTAL);
		containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		containerLayout.setPadding((int)(25 * widthScale), 0, (int)(25 * widthScale), 0);

		LinearLayout leftLayout = new LinearLayout(context);
		// Zero width with weight 1, the same as the right column, gives each column half of the
		// width left after padding.
		LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		leftLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		leftLayout.setLayoutParams(leftLayoutParams);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.addView(leftLayout);
		
		LinearLayout topLayout = new LinearLayout(context);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (96 * heightScale));
		topLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		topLayout.setLayoutParams(topLayoutParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		FrameLayout layout = new FrameLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (123 * widthScale), (int) (56 * heightScale));
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		layout.setLayoutParams(layoutParams);
		ImageView bgImage = new ImageView(context);
		bgImage.setLayoutParams(new FrameLayout.LayoutParams((int) (123 * widthScale), (int) (56 * heightScale)));
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/btn_pluslock_on_bg.png", bgImage, true);
		layout.addView(bgImage);
		ImageView lockImage = new ImageView(context);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (40 * widthScale), (int) (21 * heightScale));
		frameLayoutParams.leftMargin = (int) (20 * widthScale);
		frameLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		lockImage.setLayoutParams(frameLayoutParams);
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/btn_pluslock_on.png", lockImage, false);
		lockImage.setColorFilter(ThemeColors.getColor(0), PorterDuff.Mode.MULTIPLY);
		layout.addView(lockImage);
		topLayout.addView(layout);
		
		
		// Unlike the portrait row, this row has no spacer or close button; the close button lives
		// in the right column instead.
		leftLayout.addView(topLayout);
		

		final ImageView bannerView = new ImageView(context);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (590 * widthScale), (int) (200 * heightScale));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		// The banner gets an 80-unit bottom margin here, against 20 in portrait, to open space
		// above the texts in the shorter landscape height.
		ll.bottomMargin = (int) (80 * heightScale);
		bannerView.setLayoutParams(ll);
		ImageUtils.load(context, localizedHelpUrl, bannerView, (int) (590 * widthScale), (int) (200 * widthScale), new ImageUtils.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if(bitmap != null) {
					bannerView.setImageBitmap(bitmap);
				}
			}
		});
		leftLayout.addView(bannerView);
		
		TextView titleTextView = new TextView(context);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER;
		tp.bottomMargin = (int) (12 * heightScale);
		titleTextView.setLayoutParams(tp);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * heightScale));
		titleTextView.setTextColor(Color.parseColor("#ffffff"));
		titleTextView.setText(labels.titleText);
		String str = labels.titleText;
		// The same first-"ON" highlighting as in portrait: the two characters starting at pos
		// become red and bold.
		int pos = str.indexOf("ON", 0);
		if (pos != -1) {
			Spannable s = new SpannableString(titleTextView.getText());
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6766")), pos, pos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTextView.setText(s);
		}
		leftLayout.addView(titleTextView);

		
		TextView textView = new TextView(context);
		tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER_HORIZONTAL;
		tp.bottomMargin = (int) (34 * heightScale);
		textView.setLayoutParams(tp);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * heightScale));
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setText(labels.subtitleText);
		// The subtitle's first "ON" is highlighted the same way, with lockOnPos to lockOnPos + 2
		// covering the two letters.
		String lockOnStr = labels.subtitleText;
		int lockOnPos = lockOnStr.indexOf("ON", 0);
		if (lockOnPos != -1) {
			Spannable lockOnSpan = new SpannableString(textView.getText());
			lockOnSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6766")), lockOnPos, lockOnPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			lockOnSpan.setSpan(new StyleSpan(Typeface.BOLD), lockOnPos, lockOnPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(lockOnSpan);
		}
		leftLayout.addView(textView);
		
		TextView btnTextView = new TextView(context);
		ll = new LinearLayout.LayoutParams((int) (500 * widthScale), (int) (80 * heightScale));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		btnTextView.setLayoutParams(ll);
		btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * heightScale));
		btnTextView.setText(labels.buttonText);
		btnTextView.setGravity(Gravity.CENTER);
		btnTextView.setTextColor(Color.parseColor("#ffffff"));
		btnTextView.setBackgroundDrawable(roundedBackground);
		btnTextView.setPaintFlags(btnTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		btnTextView.setShadowLayer(2, 0, 4, 0x33000000);
		// Like the portrait button, this one dismisses first and then forwards the click to the
		// listener when one was given.
		btnTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				if(confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		leftLayout.addView(btnTextView);
		
		LinearLayout rightLayout = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// the gravity goes to the left column's params; the right column keeps the default
		leftLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightLayout.setLayoutParams(layoutParams);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.addView(rightLayout);
		
		// A 60-unit-tall row at the top of the right column that exists only to hold the close
		// button.
		LinearLayout closeButtonLayout = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * heightScale));
		// the gravity goes to the top row's params; the close button row keeps the default
		topLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		closeButtonLayout.setLayoutParams(layoutParams);
		// Right gravity on the row itself pins the close button to the right edge of the column.
		closeButtonLayout.setGravity(Gravity.RIGHT);
		closeButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView closeButton = new ImageView(context);
		layoutParams = new LinearLayout.LayoutParams((int) (40 * widthScale), (int) (40 * widthScale));
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		closeButton.setLayoutParams(layoutParams);
		AssetImageLoader.load(context, "com/igaworks/adpopcorn/res/ic_close.png", closeButton, true);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		closeButtonLayout.addView(closeButton);
		
		rightLayout.addView(closeButtonLayout);

		// Reassigns the shared field for the landscape help image; only the builder that onCreate
		// picks ever runs, so just one assignment takes effect.
		helpImageView = new ImageView(context);
		ll = new LinearLayout.LayoutParams((int) (526 * widthScale), (int) (603 * heightScale));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		helpImageView.setLayoutParams(ll);
		ImageUtils.load(context, offerwallHelpUrl, helpImageView, (int) (556 * widthScale), (int) (593 * widthScale), new ImageUtils.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if(bitmap != null) {
					helpImageView.setImageBitmap(bitmap);
				}
			}
		});
		// The help image has no bottom margin here, because it is the last child of the right
		// column.
		rightLayout.addView(helpImageView);
		
		return containerLayout;
	}
	
	@Override
	protected void onStop () {
		super.onStop();
		
		try {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}
		catch (Exception ignore) {}
	}
	
	
	@Override
	public void onAttachedToWindow() {
		
		// The preference lookup defaults to false, so when the key has never been stored, the
		// window flag below is not added.
		boolean use_flag_show_When_locked_sp = SharedPreferenceHelper.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
		
		// lets the dialog appear above the lock screen when the SDK flag is set
		if (use_flag_show_When_locked_sp) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize must run before a builder, because the builders read widthScale, heightScale,
		// roundedBackground and localizedHelpUrl, which it sets.
		initialize();

		// The landscape flag from the constructor picks one of the two layouts, and the result
		// becomes the dialog's whole content view.
		View layout = landscape ? buildLandscapeLayout() : buildPortraitLayout();
		setContentView(layout);
	}

}
