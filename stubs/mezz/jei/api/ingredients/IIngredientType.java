// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType (JEI is not available here).
package mezz.jei.api.ingredients;

/** A kind of ingredient JEI shows (items, fluids), named by its class. */
public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
