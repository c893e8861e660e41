// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers (JEI is not available here).
package mezz.jei.api.helpers;

/** The helpers JEI hands to plugins. */
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
