package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

/**
 * The largest bitmap the hardware canvas takes, as MaxTextureSizeLinearLayout read it; 0 until read.
 */
final class TextureLimits {
    static int maxBitmapWidth;
    static int maxBitmapHeight;

    private TextureLimits() {
    }
}
