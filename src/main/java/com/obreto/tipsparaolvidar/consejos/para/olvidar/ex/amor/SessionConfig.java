package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import java.util.Arrays;

final class SessionConfig {
    private SessionConfig() {
    }

    // The screen's position in its list of screen classes, or -1 when it is not listed
    static int getActivityIndex(AndromoActivity activity) {
        return Arrays.asList(activity.getActivityClasses()).indexOf(activity.getClass().getSimpleName());
    }
}
