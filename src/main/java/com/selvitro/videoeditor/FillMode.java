package com.selvitro.videoeditor;

/**
 * How the source picture is placed in an output frame of another shape: fitted whole inside it, or scaled to
 * cover it with the overflow cut off.
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
}
