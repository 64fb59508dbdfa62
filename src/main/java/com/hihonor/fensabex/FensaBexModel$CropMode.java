package com.hihonor.fensabex;

/**
 * CropView treats REGULAR and NULL alike: no crop path, no path update.
 */
public enum FensaBexModel$CropMode {
	/*  CIRCLE :圆形
	 *   FREE:自由裁切
	 *     NULL:空
	 *      CORDIFORM:心型*/

    FREE,
    REGULAR,
    CIRCLE,
    CORDIFORM,
    NULL
}
