/*
 * Responds to drag events on the crop screen's root view, and shares state with the session that
 * registers it. When a drag starts, it clears the shape selection and animates the mask in. When
 * the drag ends, it clears the session's dragging flag and restores the shape buttons from the
 * crop view's mode. It also lets ancestors intercept touches again, and deletes the saved
 * screenshots if no target accepted the drop.
 */
package com.hihonor.fensabex;

import android.view.DragEvent;
import android.view.View;

import util.Logger;
import fensabex.BitmapHelper;
import fensabex.FensaBexModel;

final class CropDragListener implements View.OnDragListener {
    final CropSession session;

    CropDragListener(CropSession session) {
        this.session = session;
    }

    public final boolean onDrag(View view, DragEvent event) {
        switch(event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            Logger.info("CropListener", "ACTION_DRAG_STARTED");
            ((CropActivity) session.context).updateShapeButtons(FensaBexModel.CropMode.NULL);
            session.cropView.animateMask(true);
            break;
        case DragEvent.ACTION_DRAG_ENTERED:
            Logger.info("CropListener", "ACTION_DRAG_ENTERED");
            break;
        case DragEvent.ACTION_DRAG_EXITED:
            Logger.info("CropListener", "ACTION_DRAG_EXITED");
            break;
        case DragEvent.ACTION_DROP:
            session.cropView.animateMask(false);
            Logger.info("CropListener", "ACTION_DRAG_DROP");
            // Returning false on drop reports the drop as not consumed by this view.
            return false;
        case DragEvent.ACTION_DRAG_ENDED:
            Logger.info("CropListener", "ACTION_DRAG_ENDED");
            session.isDragging = false;
            ((CropActivity) session.context).updateShapeButtons(session.cropView.getCropMode());
            session.cropView.animateMask(false);
            // Undoes the disallow-intercept request made when the long press turned into a drag,
            // so scrolling ancestors can take touches again.
            session.cropView.getParent().getParent().requestDisallowInterceptTouchEvent(false);
            // getResult is false when no target accepted the drop, so the screenshot files written
            // for this drag are removed.
            if (!event.getResult()) {
                BitmapHelper.deleteScreenshots(session.context);
            }
            break;
        default:
            return false;
        }

        return true;
    }
}
