/*
 * Stand-in for androidannotations-api 3.3.2's HasViews, compiled ahead of the api jar.
 * Since API 26 findViewById is generic and View's is final, so the generated X_ classes only
 * compile against SDK 35 when this interface declares it generic too (same erasure as the jar's).
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {
    <T extends View> T findViewById(int id);
}
