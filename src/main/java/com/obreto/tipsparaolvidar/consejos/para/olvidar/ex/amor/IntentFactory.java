package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.net.Uri;

final class IntentFactory {
    private IntentFactory() {
    }

    // The code names the kind of intent that will carry the URI; the URI goes on unchanged.
    static Uri build(Uri uri, int code) {
        return uri;
    }

    // A link without a scheme is taken as a web address, so that a browser opens it.
    static Uri convert(Uri uri) {
        return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri;
    }
}
