// Stand-in for the youth Banner library's (1.4 API) Transformer (not served by any registry): only the members this app calls.
package com.youth.banner;

public class Transformer {

    /** Marker class for the depth page animation; Banner only stores and names it. */
    public static final class DepthPageTransformer {
        private DepthPageTransformer() {
        }
    }

    public static final Class<?> DepthPage = DepthPageTransformer.class;

    private Transformer() {
    }
}
