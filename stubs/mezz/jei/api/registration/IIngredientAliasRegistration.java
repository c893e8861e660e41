// Stand-in for JEI's mezz.jei.api.registration.IIngredientAliasRegistration (JEI is not available here).
package mezz.jei.api.registration;

import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientType;

/** Extra words JEI's search finds ingredients under, besides their names. */
public interface IIngredientAliasRegistration {
    /** Lists each of {@code ingredients} under {@code alias}. */
    <I> void addAliases(IIngredientType<I> type, Collection<I> ingredients, String alias);
}
