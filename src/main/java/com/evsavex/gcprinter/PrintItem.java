/*
 * Holds the fixed layout values for one printed element: height, spacing, scale factor, line count
 * and either a starting x or a second-axis offsetY.
 */
package com.evsavex.gcprinter;

public class PrintItem {

    private int height = 0;
    private float spacing = 0;
    private float x = 0;//起始位置
    private int scale = 1;//放大倍数
    private int line = 0;//固定行数
    private float offsetY = 0;//第二坐标轴

    /**
     * Sets x and leaves offsetY at 0; the other constructor does the reverse, and the types of the
     * first two arguments (float, int versus int, float) pick which one runs.
     */
    public PrintItem(float x,int height, float spacing, int scale, int line) {
        this.height = height;
        this.spacing = spacing;
        this.scale = scale;
        this.line = line;
        this.x =x;
    }

    public PrintItem(int height, float spacing,float offsetY, int scale, int line) {
        this.height = height;
        this.spacing = spacing;
        this.scale = scale;
        this.line = line;
        this.offsetY = offsetY;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getSpacing() {
        return spacing;
    }

    public int getScale() {
        return scale;
    }

    /**
     * offsetY is the only value that can change after construction.
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getHeight() {
        return height;
    }

    public int getLine() {
        return line;
    }

    public float getX() {
        return x;
    }

}
