package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.net.Uri;

final class UriUtils {
    private UriUtils() {
    }

    // Links of the app's own scheme name one of its screens: andromo://SCREEN/PAGE
    static boolean isInternalLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    // The last part of the link's path, or the whole link when it has no path
    static String getDisplayName(Uri uri) {
        String name = uri.getLastPathSegment();
        return name != null ? name : uri.toString();
    }

    static String formatForDisplay(String text) {
        return Uri.decode(text);
    }

    static Uri toDialUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }

    static boolean isLocal(Uri uri) {
        return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme());
    }
}
