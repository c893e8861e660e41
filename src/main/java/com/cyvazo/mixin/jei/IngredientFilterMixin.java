/*
 * Rewrites the search text that JEI's ingredient filter receives, passing it through
 * JeiSearchQuery.quotePhrases before the text is split into tokens.
 */
package com.cyvazo.mixin.jei;

import com.cyvazo.compat.jei.JeiSearchQuery;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "mezz.jei.gui.ingredients.IngredientFilter", remap = false)
public abstract class IngredientFilterMixin {
    /**
     * Runs at the head of parseSearchTokens and replaces its String argument; require = 0 lets
     * loading continue if the target method is not found.
     */
    @ModifyVariable(method = "parseSearchTokens", at = @At("HEAD"), argsOnly = true, require = 0)
    private String cyvazo$quoteSearchTerms(String filterText) {
        return JeiSearchQuery.quotePhrases(filterText);
    }
}
