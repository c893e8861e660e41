// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.autocrafting.preview.Preview (that mod is not available here).
package com.refinedmods.refinedstorage.api.autocrafting.preview;

/** A preview of an autocrafting request. */
public interface Preview {
}
