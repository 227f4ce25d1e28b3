package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.json.AppUtils;

import app.typeface.ThemeAttrs;

import app.ui.a11y.StyledAttributes;

import compat.ButtonTintCompat;

import material.AttrIds;
import material.StyleIds;
import material.StyleableIds;

import theme.ThemeOverlay;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Rows pair with colours by index in getMaterialThemeColorsTintList. Negative ids match when
     * that state is absent, and the first matching row wins.
     */
    public static final int[][] STATE_SET = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public static final int defStyle = StyleIds.Widget_MaterialComponents_CompoundButton_RadioButton;
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The context is wrapped before super, so getContext and the attributes below resolve
        // against the overlay.
        super(ThemeOverlay.wrap(context, attrs, AttrIds.radioButtonStyle, defStyle), attrs, AttrIds.radioButtonStyle);
        Context themedContext = getContext();
        TypedArray attributes = StyledAttributes.obtain(themedContext, attrs, StyleableIds.MaterialRadioButton, AttrIds.radioButtonStyle, defStyle);
        int s = StyleableIds.MaterialRadioButton_buttonTint;
        // Applied only when buttonTint is set, so otherwise the style's tint stays.
        if (attributes.hasValue(s)) {
            ButtonTintCompat.setTintList(this, ThemeAttrs.getColorStateList(themedContext, attributes, s));
        }
        this.useMaterialThemeColors = attributes.getBoolean(StyleableIds.MaterialRadioButton_useMaterialThemeColors, false);
        attributes.recycle();
    }

    @Override // android.widget.TextView, android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colours apply only when no tint list exists, so an explicit buttonTint wins.
        if (this.useMaterialThemeColors && ButtonTintCompat.getTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears the tint to null rather than restoring an earlier one.
        ButtonTintCompat.setTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme colours resolved later are ignored.
        if (this.tintList == null) {
            int colorControlActivated = AppUtils.resolveThemeColor(this, AttrIds.colorControlActivated);
            int colorOnSurface = AppUtils.resolveThemeColor(this, AttrIds.colorOnSurface);
            int colorSurface = AppUtils.resolveThemeColor(this, AttrIds.colorSurface);
            int[][] iArr = STATE_SET;
            int[] colors = new int[iArr.length];
            // Row 0 uses the activated colour at 1.0 and row 1 uses 0.54. Rows 2 and 3 share 0.38,
            // so those two states look alike.
            colors[0] = AppUtils.blendColorWithAlpha(colorSurface, colorControlActivated, 1.0f);
            colors[1] = AppUtils.blendColorWithAlpha(colorSurface, colorOnSurface, 0.54f);
            colors[2] = AppUtils.blendColorWithAlpha(colorSurface, colorOnSurface, 0.38f);
            colors[3] = AppUtils.blendColorWithAlpha(colorSurface, colorOnSurface, 0.38f);
            this.tintList = new ColorStateList(iArr, colors);
        }
        return this.tintList;
    }
}
