// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable (JEI is not available here).
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

/** Something JEI draws at an offset: a background, an icon, an arrow. */
public interface IDrawable {
    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);
}
