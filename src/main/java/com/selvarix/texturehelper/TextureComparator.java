package com.selvarix.texturehelper;

import java.util.Comparator;
import java.util.Map;

class TextureComparator implements Comparator {

    Map<String, TextureHelperData> base;

    public TextureComparator(Map<String, TextureHelperData> base) {
        this.base = base;
    }

    // Note: this comparator imposes orderings that are inconsistent with
    // equals.
    @Override
    public int compare(Object a, Object b) {
        // Both keys must already be in the map; a key missing from it gives null here and the area
        // read throws.
        TextureHelperData textureA = base.get(a);
        TextureHelperData textureB = base.get(b);

        // Larger area sorts first, and ties still return 1, so equal-area textures stay separate
        // keys in a TreeMap.
        if (textureA.area > textureB.area) {
            return -1;
        } else {
            return 1;
        } // returning 0 would merge keys
    }
}
