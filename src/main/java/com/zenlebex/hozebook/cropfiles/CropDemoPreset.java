/*
 * Names six crop presets as a package-private enum with no fields or behavior.
 */
package com.zenlebex.hozebook.cropfiles;

enum CropDemoPreset {
    RECT,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE,
    CUSTOM
}
