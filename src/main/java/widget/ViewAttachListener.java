/*
 * A callback pair: attach receives a view, detach takes none.
 */
package widget;

import android.view.View;

public interface ViewAttachListener {
    void attach(View view);

    void detach();
}
