/*
 * Holds up to three PrintItem2 entries in top, middle and bottom slots, with one android.text
 * Layout.Alignment per slot, spacing before and after, a type number and a max height. Placing an
 * item through setItem, addItem or setMiddleItem ignores null, sets a sticky hasSpecial flag when
 * the item is underlined, and resets that slot's alignment. Because those placement methods
 * overwrite alignment, a setLeftAlignment, setCenterAlignment or setRightAlignment call only lasts
 * if made after the item is placed. getFirstItem reads the slots from top to bottom and returns
 * the first filled one.
 */
package com.evsavex.gcprinter;

import android.text.Layout;

public class PrintLayout {
    private int type = 0;
    private float spacingBefore = 0.0F;
    private float spacingAfter = 0.0F;
    /**
     * Never cleared: once any underlined item is placed it stays true, even if that slot is later
     * given a plain item.
     */
    private boolean hasSpecial = false;
    /**
     * Defaults to 0 and is only stored and returned here.
     */
    private int maxHeight;
    private PrintItem2 topItem;
    private PrintItem2 middleItem;
    private PrintItem2 bottomItem;
    private Layout.Alignment leftAlignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Center starts as ALIGN_NORMAL, not ALIGN_CENTER; only setMiddleItem or setCenterAlignment
     * changes it.
     */
    private Layout.Alignment centerAlignment = Layout.Alignment.ALIGN_NORMAL;
    private Layout.Alignment rightAlignment = Layout.Alignment.ALIGN_OPPOSITE;

    public PrintLayout() {
    }

    public int getType() {
        return this.type;
    }

    public boolean isSpecial() {
        return this.hasSpecial;
    }

    public PrintItem2 getTopItem() {
        return this.topItem;
    }

    public void setSpacingBefore(float spacingBefore) {
        this.spacingBefore = spacingBefore;
    }

    public void setLeftAlignment(Layout.Alignment alignment) {
        this.leftAlignment = alignment;
    }

    /**
     * The flag means "bottom", the reverse of addItem's "top": setItem(item, true) does the same
     * as addItem(item, false). A null item leaves every field untouched.
     */
    public void setItem(PrintItem2 item, boolean toBottom) {
        if (item == null) {
            return;
        }
        if (item.isUnderlined()) {
            this.hasSpecial = true;
        }
        if (toBottom) {
            this.bottomItem = item;
            this.rightAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            this.topItem = item;
            this.leftAlignment = Layout.Alignment.ALIGN_NORMAL;
        }

    }

    /**
     * Example: with only the bottom slot filled this returns the bottom item; with all three empty
     * it returns null.
     */
    public PrintItem2 getFirstItem() {
        if (this.topItem != null) {
            return this.topItem;
        } else {
            return this.middleItem != null ? this.middleItem : this.bottomItem;
        }
    }

    public PrintItem2 getMiddleItem() {
        return this.middleItem;
    }

    public PrintItem2 getBottomItem() {
        return this.bottomItem;
    }

    public float getSpacingBefore() {
        return this.spacingBefore;
    }

    public float getSpacingAfter() {
        return this.spacingAfter;
    }

    public Layout.Alignment getLeftAlignment() {
        return this.leftAlignment;
    }

    public Layout.Alignment getCenterAlignment() {
        return this.centerAlignment;
    }

    public Layout.Alignment getRightAlignment() {
        return this.rightAlignment;
    }

    public void setSpacingAfter(float spacingAfter) {
        this.spacingAfter = spacingAfter;
    }

    public void setCenterAlignment(Layout.Alignment alignment) {
        this.centerAlignment = alignment;
    }

    public void setMiddleItem(PrintItem2 item, boolean opposite) {
        if (item == null) {
            return;
        }

        this.middleItem = item;
        if (item.isUnderlined()) {
            this.hasSpecial = true;
        }

        // opposite=true gives ALIGN_OPPOSITE; false restores ALIGN_NORMAL, so each call replaces
        // any earlier center alignment.
        this.centerAlignment = opposite ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
    }

    public void setRightAlignment(Layout.Alignment alignment) {
        this.rightAlignment = alignment;
    }

    /**
     * Same effect as setItem with the flag inverted; both also reset the chosen slot's alignment
     * to its default.
     */
    public void addItem(PrintItem2 item, boolean toTop) {
        if (item == null) {
            return;
        }

        if (item.isUnderlined()) {
            this.hasSpecial = true;
        }

        if (toTop) {
            this.topItem = item;
            this.leftAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else {
            this.bottomItem = item;
            this.rightAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setType(int type) {
        this.type = type;
    }
}
