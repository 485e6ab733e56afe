/*
 * Two callbacks, show and dismiss, with no arguments.
 */
package com.tormevex.publish.view;

public interface IMarkerListener {

    void show();

    void dismiss();
}
