package com.sollato.tablet.enclipper;

/**
 * One image found in clipped HTML, with its source URL and declared size.
 */
class ClipImage {
    String imageUrl;

    // first element is the smaller of width and height, second element the larger
    int[] imageSize;
}
