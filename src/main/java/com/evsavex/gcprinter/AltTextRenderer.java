package com.evsavex.gcprinter;

/**
 * The renderer of layout mode 1 (GcSetLayoutMode); it draws as TextRenderer does.
 */
public class AltTextRenderer extends TextRenderer {
}
