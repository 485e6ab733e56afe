// Stand-in for the SwipeBackLayout library's plain activity base: no swipe gesture; the project calls none of its own members.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;

public class SwipeBackAct extends Activity {
}
