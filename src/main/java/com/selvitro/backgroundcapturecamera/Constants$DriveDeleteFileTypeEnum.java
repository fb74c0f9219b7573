package com.selvitro.backgroundcapturecamera;

/**
 * Which kinds of Drive files to delete: none, images, videos, all.
 */
public enum Constants$DriveDeleteFileTypeEnum {
    None,
    Image,
    Video,
    All,
}
