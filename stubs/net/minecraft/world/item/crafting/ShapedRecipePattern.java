// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipePattern (the game is not available here).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A shaped recipe's grid: rows of key characters ({@code " "} is an empty cell) and what each key
 * accepts. Empty outer rows and columns are cut off, so the shape matches anywhere in the grid,
 * as it is written or mirrored left to right.
 */
public final class ShapedRecipePattern {
    private static final MapCodec<Data> DATA_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)).apply(instance, Data::new));
    /** The {@code "key"} and {@code "pattern"} fields of a recipe file. */
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipePattern> decode(DynamicOps<T> ops, MapLike<T> input) {
            return DATA_CODEC.decode(ops, input).flatMap(ShapedRecipePattern::unpack);
        }

        @Override
        public <T> DataResult<Map<T, T>> encode(ShapedRecipePattern pattern, DynamicOps<T> ops, Map<T, T> out) {
            return DATA_CODEC.encode(pattern.data, ops, out);
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(MAP_CODEC.codec());

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Data data;

    private ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Data data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
    }

    /** The pattern as a file writes it. */
    private record Data(Map<String, Ingredient> key, List<String> pattern) {
    }

    /** Checks the keys, then cuts the empty outer rows and columns off the written rows. */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty() || rows.size() > 3 || rows.stream().anyMatch(row -> row.length() != rows.getFirst().length() || row.length() > 3)) {
            return DataResult.error(() -> "A pattern is 1 to 3 rows of the same length, 1 to 3 wide: " + rows);
        }
        // Unlike the game, which rejects a key whose symbol the pattern never uses, this stub
        // accepts unused keys.
        for (String key : data.key().keySet()) {
            if (key.length() != 1 || key.equals(" ")) {
                return DataResult.error(() -> "A key is one character other than a space: '" + key + "'");
            }
        }
        int left = Integer.MAX_VALUE;
        int right = -1;
        int top = Integer.MAX_VALUE;
        int bottom = -1;
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < rows.get(y).length(); x++) {
                char symbol = rows.get(y).charAt(x);
                if (symbol == ' ') {
                    continue;
                }
                if (!data.key().containsKey(String.valueOf(symbol))) {
                    return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it's not defined in the key");
                }
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (right < 0) {
            return DataResult.error(() -> "A pattern may not be empty");
        }
        int width = right - left + 1;
        int height = bottom - top + 1;
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                char symbol = rows.get(top + y).charAt(left + x);
                if (symbol != ' ') {
                    ingredients.set(y * width + x, data.key().get(String.valueOf(symbol)));
                }
            }
        }
        return DataResult.success(new ShapedRecipePattern(width, height, ingredients, data));
    }

    /** Whether the grid's filled cells, cut to their bounds, fit this shape as written or mirrored. */
    public boolean matches(CraftingInput input) {
        // The game trims a CraftingInput to its filled cells when building it, so its pattern only
        // compares sizes. This stub's CraftingInput.of keeps the whole grid, so the bounds are
        // found here instead.
        int left = Integer.MAX_VALUE;
        int right = -1;
        int top = Integer.MAX_VALUE;
        int bottom = -1;
        for (int i = 0; i < input.size(); i++) {
            if (!input.getItem(i).isEmpty()) {
                left = Math.min(left, i % input.width());
                right = Math.max(right, i % input.width());
                top = Math.min(top, i / input.width());
                bottom = Math.max(bottom, i / input.width());
            }
        }
        if (right - left + 1 != width || bottom - top + 1 != height) {
            return false;
        }
        return matches(input, left, top, false) || matches(input, left, top, true);
    }

    private boolean matches(CraftingInput input, int left, int top, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get(y * width + (mirrored ? width - 1 - x : x));
                ItemStack stack = input.getItem((top + y) * input.width() + left + x);
                if (ingredient.isEmpty() ? !stack.isEmpty() : !ingredient.test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** The cells row by row; an empty cell is {@link Ingredient#EMPTY}. */
    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }
}
