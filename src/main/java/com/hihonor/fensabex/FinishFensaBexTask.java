/*
 * Crops the current screenshot held by FensaBexModel in the background, saves it to the media
 * store, then acts on the UI thread according to shareAction. doInBackground fills croppedBitmap
 * and notifyResult and may store a new screenshot uri in the model. onPostExecute reads that state
 * to open a share chooser (0), open an editor chooser over a freshly saved full screenshot (1), or
 * broadcast notifyResult (other modes). Mode 3 also hands the bitmap to the activity before
 * recycling it. A low-storage check runs in onPreExecute, doInBackground and onPostExecute, and
 * each one short-circuits its own step.
 */
package com.hihonor.fensabex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import com.hihonor.android.libcore.io.ExternalStorageFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.Logger;
import fensabex.BitmapHelper;
import fensabex.PathHelper;
import fensabex.SmartCompatUtils;
import fensabex.FensaBexModel;

public final class FinishFensaBexTask extends AsyncTask<Void, Void, Void> {
    private CropActivity activity;
    /**
     * Working crop size, taken from the rect in getCroppedBitmap and then reduced by clampRect;
     * the rect's right and bottom are never adjusted to match.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * Produced in doInBackground and recycled there, except in mode 3, where onPostExecute passes
     * it to the activity and recycles it afterwards.
     */
    private Bitmap croppedBitmap;
    private CropView cropView;
    private Rect cropRect;
    private Path cropPath;
    /**
     * Selects the outcome: 0 share chooser, 1 editor chooser, 3 result handed to
     * activity.onImageSaved; any other value only broadcasts notifyResult.
     */
    private int shareAction;
    /**
     * Set to 1, 2 or 3 in doInBackground and broadcast from onPostExecute when no activity is
     * started.
     */
    private int notifyResult;

    public FinishFensaBexTask(CropActivity cropActivity, CropView cropView,
            Rect rect, Path path, int mode) {
        activity = cropActivity;
        this.cropView = cropView;
        cropRect = rect;
        cropPath = path;
        shareAction = mode;
    }

    /**
     * Clamps a negative left or top to 0, then shrinks cropWidth and cropHeight so the area fits
     * the screenshot. Example: bitmap width 1080, left 1000, cropWidth 200 gives cropWidth 80.
     * Left is clamped before the width check, so a left of -20 becomes 0 while cropWidth is kept.
     */
    private void clampRect(Rect rect) {
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }

        if (rect.left + cropWidth > FensaBexModel.getScreenshotBitmap().getWidth()) {
            cropWidth = FensaBexModel.getScreenshotBitmap().getWidth() - rect.left;
        }

        if (rect.top + cropHeight > FensaBexModel.getScreenshotBitmap().getHeight()) {
            cropHeight = FensaBexModel.getScreenshotBitmap().getHeight() - rect.top;
        }
    }

    /**
     * Reports true only when at least one activity resolves the intent with MATCH_DEFAULT_ONLY. A
     * null activity, PackageManager or result list all yield false.
     */
    private boolean isEditorIntentMatched(Intent intent) {
        if (activity == null) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            Logger.info(FinishFensaBexTask.class.getSimpleName(), "isMatchEditorIntent packageManager is null");
            return false;
        }
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null) {
            Logger.info(FinishFensaBexTask.class.getSimpleName(), "isMatchEditorIntent list is null");
            return false;
        }
        return list.size() > 0;
    }

    /**
     * Broadcasts the result flag with the model's current uri (a null string when none is set) and
     * the capture time. Only receivers holding the named permission get it.
     */
    private void sendScreenshotNotify(int flag) {
        Intent intent = new Intent("com.android.systemui.action.SCREEN_SHOT_NOTIFY");
        Uri uri = FensaBexModel.getScreenshotUri();
        String uriStr = (uri == null) ? null : uri.toString();
        intent.putExtra("uri", uriStr);
        intent.putExtra("result", flag);
        intent.putExtra("time", FensaBexModel.getCaptureTime());
        activity.sendBroadcast(intent, "hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * On low storage it sets result 1, broadcasts it at once and returns without cropping;
     * onPostExecute still runs afterwards.
     */
    protected final Void doInBackground(Void... params) {
        if (DisplayHelper.isStorageLow()) {
            notifyResult = 1;
            sendScreenshotNotify(notifyResult);
            Logger.info(FinishFensaBexTask.class.getSimpleName() , "storage is full.");
            return null;
        }

        croppedBitmap = getCroppedBitmap(cropRect, cropPath);
        boolean success = false;

        // Ensures the screenshot directory exists. The outcome is only logged, and saving goes on
        // either way.
        ExternalStorageFile file = null;
        try {
            file = new ExternalStorageFile(FensaBexModel.screenshotDir);
            if (!file.exists()) {
                success = file.mkdirs();
            } else {
                success = true;
            }
        } catch (SecurityException ex) {
            Logger.error(FinishFensaBexTask.class.getSimpleName(), "mkdirs catch SecurityException");
        } catch (Exception e) {
            Logger.error(FinishFensaBexTask.class.getSimpleName(), "checkFileDir failed.");
        }

        if (success) {
                Logger.info(FinishFensaBexTask.class.getSimpleName(), "file dir success");
            }

        if (croppedBitmap != null) {
                boolean isSaved = false;
                // Mode 1 saves nothing here; onPostExecute saves the full screenshot for the
                // editor instead.
                if (shareAction == 1) {
                    notifyResult = 3;
                } else {
                    // Saves as PNG. A non-null uri is optionally migrated to the parallel space
                    // and stored in the model, where onPostExecute and sendScreenshotNotify read
                    // it.
                    Uri uri = BitmapHelper.saveBitmapToMediaStore(activity,
                            croppedBitmap, FensaBexModel.getScreenshotName(), 
                            "image/png");
                    if (uri != null) {
                        ParallelSpaceManager manager = ParallelSpaceManager.getInstance();
                        if (manager.isSaveEnabled()) {
                            manager.migrateFile(uri);
                        }
                        FensaBexModel.setScreenshotUri(uri);
                        isSaved = true;
                    }

                    if (isSaved) {
                        notifyResult = 2;
                    } else {
                        notifyResult = 1;
                    }
                }
                // Action 3 keeps the bitmap for onImageSaved, which gets it in onPostExecute
                // before it is recycled there.
                if (shareAction != 3) {
                    croppedBitmap.recycle();
                }
        } else {
            notifyResult = 1;
            Logger.info(FinishFensaBexTask.class.getSimpleName(), "croppedBitmap is null, save screenshot failed");
        }
        return null;
    }

    /**
     * A mode other than 1 or 3 needs a uri in the model. If none is set, it skips straight to
     * finishing the activity.
     */
    protected final void onPostExecute(Void result) {
        Uri imageUri = FensaBexModel.getScreenshotUri();
        
        if (imageUri != null || shareAction == 1 
                || shareAction == 3) {

            Intent intent = new Intent();
            if (this.shareAction == 0) {

            // Share chooser for the saved image, granting the receiver read access to the uri.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent = Intent.createChooser(intent, activity.getResources().getString(
                R.string.global_screenshot_share));

            } else if (this.shareAction == 1) {
                // Saves the uncropped screenshot as JPEG; the editor gets the crop mode, the crop
                // rect and the sampled path as extras.
                Uri uri = BitmapHelper.saveBitmapToMediaStore(activity,
                        FensaBexModel.getScreenshotBitmap(),
                        FensaBexModel.getScreenshotName(), "image/jpeg");

                PathMeasure pathMeasure = new PathMeasure();
                pathMeasure.setPath(cropPath, false);
                float length = pathMeasure.getLength();

                // Samples 100 evenly spaced points along the path. Example: length 500 gives step
                // 5 and points at distances 0, 5, ..., 495; the point at the full length is not
                // included.
                int sampleCount = 100;
                float step = length / sampleCount; // 将路径长度按100等分

                float[] coordinates = new float[2];
                PointF[] pointFArray = new PointF[sampleCount];
                for (int j = 0; j < pointFArray.length; j++) {
                    pathMeasure.getPosTan(j * step, coordinates, null); // 取得100个等分点的坐标
                    pointFArray[j] = new PointF(coordinates[0], coordinates[1]);
                }
                ArrayList<PointF> pointFList = new ArrayList<>(Arrays.asList(pointFArray));

                Intent editorIntent = new Intent();
                editorIntent.setAction("com.hihonor.screenshot.editor.EDIT");
                editorIntent.setPackage("com.hihonor.HnMultiScreenShot");
                editorIntent.setDataAndType(uri, "image/jpeg");
                editorIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                editorIntent.putExtra("WithScrollshot", false);
                editorIntent.putExtra("StartFrom", "com.hihonor.fensabex");
                editorIntent.putExtra("crop_mode_from_smart_shot",
                        cropView.getCropMode().ordinal());
                editorIntent.putExtra("crop_rect_from_smart_shot", cropRect);
                editorIntent.putExtra("ScreenshotPackageName", 
                        FensaBexModel.getPackageName());
                editorIntent.putExtra("ScreenshotActivityName", 
                        FensaBexModel.getActivityName());
                editorIntent.putExtra("IsSaveToPS", 
                        ParallelSpaceManager.getInstance().isSaveEnabled());

                editorIntent.putParcelableArrayListExtra("path_from_smart_short", pointFList);

                // Fallback chain: rebuild the intent as the gallery screenshot-edit action on the
                // same uri, dropping every extra. If that also does not resolve, switch to the
                // generic EDIT action; otherwise pin the gallery package.
                if (!isEditorIntentMatched(editorIntent)) {
                    Logger.info(FinishFensaBexTask.class.getSimpleName(), "screenshot editor intent not match, use gallery editor.");
                 // use origin gallery edit.
                    Uri editUri = editorIntent.getData();
                    editorIntent = new Intent();
                    editorIntent.setAction("com.hihonor.gallery.action.SCREENSHOTEDIT");
                    editorIntent.setDataAndType(editUri, "image/jpeg");
                    if (activity == null) {
                        Logger.info(FinishFensaBexTask.class.getSimpleName(), "onPostExecute mCropActivity is null");
                    } else {
                        if (!isEditorIntentMatched(editorIntent)) {
                            Logger.info(FinishFensaBexTask.class.getSimpleName(), "use gallery default editor.");
                            editorIntent.setAction("android.intent.action.EDIT");
                        } else {
                            Logger.info(FinishFensaBexTask.class.getSimpleName(), "use gallery screenshot editor.");
                            String galleryPkgName = SmartCompatUtils.getGalleryPackageName(activity);
                                editorIntent.setPackage(galleryPkgName);
                        }
                        editorIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                }
                intent = Intent.createChooser(editorIntent, 
                        activity.getResources().getString(R.string.global_screenshot_edit));
            } else {
                Logger.info(FinishFensaBexTask.class.getSimpleName(),
                    "mAction : " + this.shareAction);
            }

            // Only modes 0 and 1 start an activity, and only while storage is not low; every other
            // case broadcasts notifyResult instead.
            if ((this.shareAction != 0
                    && this.shareAction != 1)
                    || DisplayHelper.isStorageLow()) {
                Logger.info(FinishFensaBexTask.class.getSimpleName(),
                    "onPostExecute fail mAction:" + this.shareAction + " notifyResult:"
                            + notifyResult);
                sendScreenshotNotify(notifyResult);
            } else {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.error(FinishFensaBexTask.class.getSimpleName(), "shareScreenshot catch ActivityNotFoundException: ");
                }
            }

            // Clears the model's saving flag on every path that reached this block.
            FensaBexModel.setSaving(false);

            // Mode 3 needs croppedBitmap to be alive here, which is why doInBackground skipped
            // recycling it.
            if (this.shareAction == 3) {
                activity.onImageSaved(imageUri, croppedBitmap);
                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                }
            }

            // Modes 0 and 3 leave the activity open; mode 1 and any other mode fall through to
            // finish it.
            if (this.shareAction == 0
                    || this.shareAction == 3) {
                return;
            }
        } else {
            Logger.info(FinishFensaBexTask.class.getSimpleName(), " onPostExecute getmImageUri is null");
        }
        activity.finish();
    }

    protected final void onCancelled() {
        activity.finish();
    }

    /**
     * Low storage broadcasts 3 and returns. Modes other than 0, 1 and 2 broadcast 2 before the
     * background work; modes 0, 1 and 2 only log a warning.
     */
    protected final void onPreExecute() {
        if (DisplayHelper.isStorageLow()) {
            sendScreenshotNotify(3);
            return;
        }
        if (shareAction != 0
                && shareAction != 1
                && shareAction != 2) {
            sendScreenshotNotify(2);
        } else {
            Logger.warn(FinishFensaBexTask.class.getSimpleName(), 
                "onPreExecute with unexcepted mAction : " + shareAction);
        }
    }

    /**
     * Returns null when the screenshot is missing or recycled. A path crop goes through the path's
     * bounds and a filled bitmap; otherwise a rectangle is cut out.
     */
    private Bitmap getCroppedBitmap(Rect croppedRect, Path croppedPath) {
        Bitmap originalBitmap = FensaBexModel.getScreenshotBitmap();
        if (null == originalBitmap || FensaBexModel.getScreenshotBitmap().isRecycled()) {
            Logger.info(FinishFensaBexTask.class.getSimpleName(), "FensaBexModel.getScreenshotBitmap() is null or isRecycled.");
            return null;
        }

        Bitmap croppedBitmap = null;

        if (croppedPath != null) {
            RectF pathRect = PathHelper.getPathBounds(croppedPath, cropView.getCropMode());
            croppedBitmap = BitmapHelper.cropBitmapByPathFilled(FensaBexModel.getScreenshotBitmap(), 
                    croppedPath, pathRect, croppedRect, 0);
        } else {
            // An empty rect is widened by moving left and top back one pixel. Example: (0,0,0,0)
            // becomes (-1,-1,0,0), giving a 1x1 size; clampRect then moves left and top to 0, so
            // the crop is 1x1 at the origin.
            if (croppedRect.isEmpty()) {
                croppedRect.left -= 1;
                croppedRect.top -= 1;
            }
            try {
                cropWidth = croppedRect.width();
                cropHeight = croppedRect.height();
                clampRect(croppedRect);
                
                croppedBitmap = Bitmap.createBitmap(FensaBexModel.getScreenshotBitmap(), 
                        croppedRect.left, croppedRect.top, cropWidth, cropHeight);
            } catch (IllegalArgumentException e) {
                Logger.info(FinishFensaBexTask.class.getSimpleName(), "getCroppedBitmap IllegalArgumentException : ");
            }
        }

        return croppedBitmap;
    }
}
