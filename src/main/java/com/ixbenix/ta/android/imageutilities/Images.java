/*
 * Two fixed lists of remote image addresses for the tutorial: imageUrls holds the slide images and
 * headerImageUrls the header images. Both arrays have six entries, so an index that is valid in
 * one is valid in the other. The first and last header entries are empty strings.
 */
package com.ixbenix.ta.android.imageutilities;

/**
 * imageUrls - set of tutorial images
 * headerImageUrls -set of header images for tutorial
 */
public class Images {

    public final static String[] imageUrls = new String[]{
            "http://www.media.example/gtha511/tutorial_01.jpg",
            "http://www.media.example/gtha511/tutorial_02.jpg",
            "http://www.media.example/gtha511/tutorial_03.jpg",
            "http://www.media.example/gtha511/tutorial_04.jpg",
            "http://www.media.example/gtha511/tutorial_05.jpg",
            "http://www.media.example/gtha511/tutorial_06.jpg"
    };

    public static final String[] headerImageUrls = new String[]{
            "",
            "http://www.media.example/gtha511/header_02.jpg",
            "http://www.media.example/gtha511/header_03.jpg",
            "http://www.media.example/gtha511/header_04.jpg",
            "http://www.media.example/gtha511/header_05.jpg",
            ""
    };


}
