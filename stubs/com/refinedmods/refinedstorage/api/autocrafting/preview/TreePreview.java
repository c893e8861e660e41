// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.autocrafting.preview.TreePreview (that mod is not available here).
package com.refinedmods.refinedstorage.api.autocrafting.preview;

/** A tree-shaped preview of an autocrafting request. */
public interface TreePreview {
}
