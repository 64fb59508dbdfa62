/*
 * Runs one of two delayed actions chosen by type. Type 0 hides the activity's system UI and then
 * checks the system setting fensabex_guide_recommend. The setting counts as set unless it holds
 * exactly "false", and when set it is written back as "false", so later runs find it cleared. Any
 * other type asks the parallel-space manager to connect with retry.
 */
package com.hihonor.fensabex;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import util.Logger;

/**
 * Type 0 expects a CropActivity. Every other type expects a ParallelSpaceManager, and the cast
 * fails otherwise.
 */
final class DelayedRunnable implements Runnable {
    public final int type;
    final Object target;

    public DelayedRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                CropActivity.hideSystemUi((CropActivity) this.target);
                Context context = (CropActivity) this.target;
                boolean isRecommend = true;
                if (context != null) {
                    String value = Settings.System.getString(context.getContentResolver(), "fensabex_guide_recommend");
                    Logger.info("CompatUtils_Smart", "isRecommend = " + value);
                    // A missing setting reads as null, which also counts as recommend, so the
                    // first run on a device writes the flag.
                    isRecommend = !"false".equals(value);
                }
                if (isRecommend) {
                    Logger.info("CropActivity", "onResume setGuideRecommend.");
                    Logger.info("CompatUtils_Smart", "setGuideRecommend: false");
                    if (context != null) {
                        ContentResolver contentResolver = context.getContentResolver();
                        if (contentResolver != null) {
                            // Preset to the IllegalArgumentException text, because that catch
                            // leaves the message unchanged.
                            String message = "can not write to setting database, IllegalArgumentException";
                            try {
                                Settings.System.putString(contentResolver, "fensabex_guide_recommend", "false");
                                // A successful write returns before the error log below.
                                return;
                            } catch (SecurityException e) {
                                message = "can not write to setting database, SecurityException";
                            } catch (IllegalArgumentException e) {
                            } catch (Exception e) {
                                // Other exceptions add their class to the logged message.
                                message = new StringBuilder("can not write to setting database, Exception")
                                        .append(e.getClass()).toString();
                            }
                            Logger.error("CompatUtils_Smart", message);
                        }
                    }
                }
                return;
            }
            default:
                ((ParallelSpaceManager) this.target).connectWithRetry();
                return;
        }
    }
}
