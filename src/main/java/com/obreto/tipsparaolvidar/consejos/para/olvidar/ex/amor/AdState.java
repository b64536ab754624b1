package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

/**
 * When an interstitial's caller action runs: before the ad, right after it shows, when it
 * finishes, or when it finishes or fails.
 */
final class AdState {
    static final int BEFORE_SHOW = 0;
    static final int AFTER_SHOW = 1;
    static final int ON_FINISH = 2;
    static final int ON_FINISH_OR_FAIL = 3;

    private AdState() {
    }
}
