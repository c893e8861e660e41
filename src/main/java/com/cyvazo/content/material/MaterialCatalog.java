package com.cyvazo.content.material;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The metals the mod knows by id: each with its stage and whether the mod adds an ore for it.
 * Ids are the bare material names ({@code "tin"}); item forms such as {@code "tin_ingot"} are
 * resolved to their material.
 */
public final class MaterialCatalog {
    /** Item-form suffixes, so a form id names its material. */
    private static final List<String> FORMS = List.of("_ingot", "_dust", "_plate", "_nugget", "_ore", "_gear", "_rod");
    private static final Map<String, Material> BY_ID = Arrays.stream(Material.values())
            .collect(Collectors.toUnmodifiableMap(Material::id, Function.identity()));

    private MaterialCatalog() {
    }

    /** A catalogued material family: stage, display name and whether it has an ore of its own. */
    public enum Material {
        IRON(1, false),
        COPPER(1, false),
        GOLD(2, false),
        TIN(3, true),
        BRONZE(3, false),
        LEAD(4, true),
        STEEL(4, false),
        ALUMINUM(4, true),
        SILVER(5, true),
        NICKEL(5, true),
        TITANIUM(5, true),
        TUNGSTEN(6, true),
        TUNGSTENSTEEL(6, false),
        OSMIUM(6, true),
        SPARKSTEEL(6, false),
        ARCLITE(7, false),
        NULLITE(7, false),
        AETHERGOLD(7, false),
        NAQUADAH(8, true);

        private final int stage;
        private final boolean ore;

        Material(int stage, boolean ore) {
            this.stage = stage;
            this.ore = ore;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public int stage() {
            return stage;
        }

        public boolean hasOre() {
            return ore;
        }

        public String displayName() {
            return MaterialCatalog.displayName(id());
        }
    }

    /** A material family as shown to players. */
    public record Family(String id, String displayName) {
    }

    /** Every material id, in stage order. */
    public static List<String> ids() {
        return Arrays.stream(Material.values()).map(Material::id).toList();
    }

    /** The ids of materials with an ore of the mod's own. */
    public static List<String> oreIds() {
        return Arrays.stream(Material.values()).filter(Material::hasOre).map(Material::id).toList();
    }

    /** The catalogued material of an id or item-form id, or null. */
    public static Material material(String id) {
        if (id == null) {
            return null;
        }
        String path = id.substring(id.indexOf(':') + 1);
        for (String form : FORMS) {
            if (path.endsWith(form)) {
                path = path.substring(0, path.length() - form.length());
                break;
            }
        }
        return BY_ID.get(path.startsWith("raw_") ? path.substring(4) : path);
    }

    /** The stage of a material; negative when unknown. */
    public static int materialStage(String id) {
        Material material = material(id);
        return material == null ? -1 : material.stage();
    }

    /** The family of a material; an unknown id still gets a family named after it, so lists can sort by name. */
    public static Family materialFamily(String id) {
        Material material = material(id);
        return material != null ? new Family(material.id(), material.displayName())
                : new Family(id == null ? "" : id, displayName(id == null ? "" : id));
    }

    /** {@code "tungstensteel"} becomes {@code "Tungstensteel"}, {@code "raw_tin"} becomes {@code "Raw Tin"}. */
    private static String displayName(String id) {
        return Arrays.stream(id.substring(id.indexOf(':') + 1).split("_")).filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }
}
