/*
 * Holds the ad placement formats; the one format defined is a top banner.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

final class AdConfig {
    private AdConfig() {
    }

    enum AdFormat {
        BANNER_TOP
    }
}
