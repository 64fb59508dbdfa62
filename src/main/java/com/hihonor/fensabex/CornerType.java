/*
 * Names the four screen corners for rounded-corner inset lookups in CropActivity.
 */
package com.hihonor.fensabex;

enum CornerType {
    LEFT_TOP,
    RIGHT_TOP,
    RIGHT_BOTTOM,
    LEFT_BOTTOM
}
