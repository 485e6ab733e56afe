// Stand-in for the SwipeBackLayout library's fragment activity base: no swipe gesture; the project calls none of its own members.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
