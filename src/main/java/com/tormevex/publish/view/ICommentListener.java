/*
 * Callbacks for a click and a focus change, each given a Context.
 */
package com.tormevex.publish.view;

import android.content.Context;

public interface ICommentListener {

    void editClick(Context activity);

    void editFocus(Context activity, boolean focus);

}
