// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken (that mod is not available here).
package com.refinedmods.refinedstorage.api.autocrafting.calculation;

/** Lets a long calculation be cancelled. */
public interface CancellationToken {
}
