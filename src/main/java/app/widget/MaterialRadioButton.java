/*
 * Radio button that applies the Material theme overlay and can tint its button from theme colors.
 * The constructor applies an explicit buttonTint and reads the useMaterialThemeColors flag. On
 * attach, the theme tint is applied only when the flag is set and no tint is present. The theme
 * tint list is built once from three theme colors and cached.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import app.json.AppUtils;

import app.typeface.ThemeAttrs;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.R;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Four state rows, matched in order against the four entries of the colors array built below;
     * a negative id matches when that state is absent.
     */
    public static final int[][] STATE_SET = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public static final int defStyle = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The context is wrapped before super, so the overlay theme is in effect when the default
        // style is resolved.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, defStyle), attrs, R.attr.radioButtonStyle);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, defStyle);
        int s = R.styleable.MaterialRadioButton_buttonTint;
        // Only an explicit tint is applied here; the theme tint waits until attach.
        if (attributes.hasValue(s)) {
            CompoundButtonCompat.setButtonTintList(this, ThemeAttrs.getColorStateList(themedContext, attributes, s));
        }
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // Recycled once both attributes are read; the TypedArray must not be used after this.
        attributes.recycle();
    }

    @Override // android.widget.TextView, android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint that is already set, such as an explicit buttonTint, takes priority over the
        // theme colors.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false removes the tint entirely by setting null.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once per view, so later theme changes do not update it.
        if (this.tintList == null) {
            int colorControlActivated = AppUtils.resolveThemeColor(this, R.attr.colorControlActivated);
            int colorOnSurface = AppUtils.resolveThemeColor(this, R.attr.colorOnSurface);
            int colorSurface = AppUtils.resolveThemeColor(this, R.attr.colorSurface);
            int[][] iArr = STATE_SET;
            int[] colors = new int[iArr.length];
            // layer draws the second color at the given alpha over the surface. At 1.0 the first
            // entry is colorControlActivated itself, while 0.54 and 0.38 blend colorOnSurface at
            // 54% and 38% over the surface.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            // The last two rows share the 38% blend.
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            this.tintList = new ColorStateList(iArr, colors);
        }
        return this.tintList;
    }
}
