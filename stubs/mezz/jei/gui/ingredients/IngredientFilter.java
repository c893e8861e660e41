// Stand-in for JEI's mezz.jei.gui.ingredients.IngredientFilter (that mod is not available here).
package mezz.jei.gui.ingredients;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The ingredient list's search: it keeps the filter text and lists the ingredients that every search
 * token matches. A token {@code @mod} matches the mod's items, a token with a leading {@code -} excludes
 * what it matches, any other token is a part of the ingredient's name.
 */
public class IngredientFilter {
    private final List<ItemStack> ingredients;
    private String filterText = "";

    public IngredientFilter(List<ItemStack> ingredients) {
        this.ingredients = List.copyOf(ingredients);
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public String getFilterText() {
        return filterText;
    }

    /** The ingredients that match the filter text. */
    public List<ItemStack> getFilteredIngredients() {
        List<String> tokens = parseSearchTokens(filterText);
        return ingredients.stream().filter(stack -> tokens.stream().allMatch(token -> matches(stack, token))).toList();
    }

    /** Splits the text at whitespace; a quoted phrase is one token, without its quotes. */
    private List<String> parseSearchTokens(String filterText) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (char c : filterText.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (!token.isEmpty()) {
                    tokens.add(token.toString());
                }
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        if (!token.isEmpty()) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private static boolean matches(ItemStack stack, String token) {
        if (token.startsWith("-") && token.length() > 1) {
            return !matches(stack, token.substring(1));
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (token.startsWith("@")) {
            return id.getNamespace().contains(token.substring(1));
        }
        // The stand-in loads no language file, so an ingredient's name is its id's path in words.
        return id.getPath().replace('_', ' ').contains(token);
    }
}
