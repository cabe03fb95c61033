/*
 * A check box that can build its tint from theme colors, with one color for each enabled and
 * checked combination. The constructor wraps the context via DialogThemeHelper, reads buttonTint
 * and useMaterialThemeColors, and passes any buttonTint to c_2.d. On attach, the theme list is
 * passed to c_2.d only when the flag is set and c_2.b returns null. setUseMaterialThemeColors
 * passes either the cached theme list or null.
 */
package app.ui;

import res.Attributes;
import res.Integers;
import res.Styleable;

import resutil.ResourceUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.u_2;

import app.theme.DialogThemeHelper;

import color.ColorUtils;

import com.google.android.material.internal.p_2;

public class ThemedCheckBox extends u_2 {

	/**
	 * Rows match the colors by index: enabled and checked, enabled and unchecked, disabled and
	 * checked, disabled and unchecked. A negated attribute requires that state to be absent.
	 */
	private static final int[][] enabledCheckedStates = new int[][] {
			new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
			new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
			new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
			new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
	};

	private static final int defStyleRes = Integers.themedCheckBoxStyle;

	private boolean useMaterialThemeColors;

	private ColorStateList tintList;

	public ThemedCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, Attributes.checkBoxStyle);
	}

	public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(DialogThemeHelper.wrapWithOverlayTheme(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

		// Rebinds context to the view's own context, which is the wrapped one, so attributes
		// resolve against that theme.
		context = getContext();
		TypedArray a = p_2.i(
				context, attrs, Styleable.ThemedCheckBox, defStyleAttr, defStyleRes);

		if (a.hasValue(Styleable.ThemedCheckBox_buttonTint))
		    androidx.core.widget.c_2.d(this,
					ResourceUtils.getColorStateList(context, a, Styleable.ThemedCheckBox_buttonTint));

		useMaterialThemeColors = a.getBoolean(Styleable.ThemedCheckBox_useMaterialThemeColors, false);
		// The typed array is recycled once both values are read and must not be used afterwards.
		a.recycle();
	}

	private ColorStateList getMaterialThemeColorsTintList() {
		// The list is computed on first use and reused after that, so it keeps the theme colors it
		// resolved first.
		if (tintList == null) {
			int baseColor = ColorUtils.resolveColor(this, Attributes.baseColor);
			int colorControlActivated = ColorUtils.resolveColor(this, Attributes.colorControlActivated);
			int colorControlNormal = ColorUtils.resolveColor(this, Attributes.colorControlNormal);

			// Each entry is ColorUtils.blend of colorControlNormal with a second color and a
			// factor, in the order of enabledCheckedStates. Enabled and checked uses
			// colorControlActivated with 1, enabled and unchecked uses baseColor with 0.54, and
			// both disabled rows use colorControlActivated with 0.38.
			int[] colorControlActivatedCompatAlpha = {
					ColorUtils.blend(colorControlNormal, colorControlActivated, 1f),
					ColorUtils.blend(colorControlNormal, baseColor, 0.54f),
					ColorUtils.blend(colorControlNormal, colorControlActivated, 0.38f),
					ColorUtils.blend(colorControlNormal, colorControlActivated, 0.38f)
			};
			tintList = new ColorStateList(enabledCheckedStates, colorControlActivatedCompatAlpha);
		}
		return tintList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag read in the constructor takes effect here, and only while c_2.b(this) returns
		// null.
		if (useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}

	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors) {
			androidx.core.widget.c_2.d(this, getMaterialThemeColorsTintList());
		} else {
			// Turning the flag off passes null rather than any buttonTint read from the layout.
			androidx.core.widget.c_2.d(this, null);
		}
	}
}
