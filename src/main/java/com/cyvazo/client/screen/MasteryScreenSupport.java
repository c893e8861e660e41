/*
 * Drives the mastery tab of a machine screen: an XP bar, an expand toggle and a tree of passive
 * nodes that can be panned and zoomed. The owning screen forwards its render, tooltip, mouse and
 * key events here, passing in its current origin and size. Pan is stored in tree units and zoom as
 * a scale, and screenX and screenY combine them into screen positions. A press in empty viewport
 * space sets the dragging flag, which mouseDragged needs before it moves anything and which
 * mouseReleased or resetDragging clears. A left click on a node that both the menu and the gear
 * callback allow sends that node's button id to the server.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.menu.MasteryMenuView;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierEffect;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.progression.PassiveNodeKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * The mastery tab: the machine's level and XP bar above a pannable, zoomable view of the passive
 * tree. A left click on a node the menu allows (and the gear permits) asks the server to take it
 * through the node's button id; dragging empty space pans, the wheel zooms, arrow keys pan and
 * Home re-centres on the start node. The corner toggle expands the tab to most of the screen.
 *
 * @param <N> the tree's node type
 */
public final class MasteryScreenSupport<N extends MegaPassiveNode> {
    /**
     * Height above the tree viewport that holds the labels, the XP bar and the toggle.
     */
    private static final int HEADER_HEIGHT = 28;
    private static final int MARGIN = 8;
    private static final int NODE_SIZE = 10;
    private static final int TOGGLE_SIZE = 10;
    private static final int XP_BAR_Y = 18;
    private static final int XP_BAR_HEIGHT = 5;
    private static final double MIN_ZOOM = 0.5D;
    private static final double MAX_ZOOM = 2.0D;
    private static final double ZOOM_STEP = 0.1D;
    private static final int KEY_PAN = 16;
    /** Room the expanded tab leaves around itself, so the icon tab rail (24 px) still fits. */
    private static final int EXPANDED_MARGIN = 28;

    /** What the owning screen decides. */
    public interface Callbacks<N> {
        /** Whether the machine's gear lets the node be taken. */
        boolean gearAllowsUnlock(N node);

        /** The tab's size changed (expanded or collapsed); the screen re-lays itself out. */
        void geometryChanged();

        /** The jewel in tree socket {@code index}, shown on socket nodes. */
        ItemStack socketedJewel(int index);
    }

    /** The tab's colours. */
    public record Palette(int panelDark, int panelLight, int text, int progress, int fluid, int startNode,
                          int masteryRing) {
    }

    private final MegaPassiveTree tree;
    private final List<N> nodes;
    private final N startNode;
    private final Map<N, ResourceLocation> iconTextures;
    private final MasteryMenuView<N> menu;
    private final Callbacks<N> callbacks;
    private final Palette palette;
    /**
     * Tree-space offset added to each node's coordinates before scaling; panX = -node.x() puts
     * that node at the viewport's horizontal centre.
     */
    private double panX;
    private double panY;
    /**
     * Screen pixels per tree unit, kept between MIN_ZOOM and MAX_ZOOM.
     */
    private double zoom = 1.0D;
    private boolean dragging;
    /**
     * Last mouse position seen while dragging, so each drag event adds only the distance moved
     * since the previous one.
     */
    private double lastMouseX;
    private double lastMouseY;
    /**
     * Read by imageWidth and imageHeight; the screen asks again after geometryChanged.
     */
    private boolean expanded;

    public MasteryScreenSupport(MegaPassiveTree tree, Collection<N> nodes, N startNode,
                                Map<N, ResourceLocation> iconTextures, MasteryMenuView<N> menu, Callbacks<N> callbacks,
                                Palette palette) {
        this.tree = tree;
        // Node order here sets draw order and which node nodeAt finds first when boxes overlap.
        this.nodes = List.copyOf(nodes);
        this.startNode = startNode;
        this.iconTextures = iconTextures;
        this.menu = menu;
        this.callbacks = callbacks;
        this.palette = palette;
        // Opens with the start node at the centre of the viewport.
        centreOn(startNode);
    }

    public void render(GuiGraphics guiGraphics, int leftPos, int topPos, int imageWidth, int imageHeight, int mouseX,
                       int mouseY) {
        int barLeft = leftPos + MARGIN;
        // The bar stops 4 px short of the toggle.
        int barRight = leftPos + imageWidth - MARGIN - TOGGLE_SIZE - 4;
        int barTop = topPos + XP_BAR_Y;
        guiGraphics.fill(barLeft, barTop, barRight, barTop + XP_BAR_HEIGHT, palette.panelDark());
        // Filled width is the bar width times the progress, rounded; a 100 px bar at 0.37 fills 37
        // px.
        guiGraphics.fill(barLeft, barTop, barLeft + Math.round((barRight - barLeft) * menu.machineXpProgress()),
                barTop + XP_BAR_HEIGHT, palette.progress());
        int toggleLeft = leftPos + imageWidth - MARGIN - TOGGLE_SIZE;
        guiGraphics.fill(toggleLeft, barTop - 3, toggleLeft + TOGGLE_SIZE, barTop - 3 + TOGGLE_SIZE, palette.panelLight());
        guiGraphics.fill(leftPos + MARGIN, topPos + HEADER_HEIGHT, leftPos + imageWidth - MARGIN,
                topPos + imageHeight - MARGIN, palette.panelDark());
        // Found before the loop so the hovered node gets the text-coloured ring.
        N hovered = nodeAt(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight);
        for (N node : nodes) {
            int x = screenX(node, leftPos, imageWidth);
            int y = screenY(node, topPos, imageHeight);
            // Only the node's centre is tested, so a node whose centre is inside can still
            // overhang the viewport edge.
            if (!inViewport(x, y, leftPos, topPos, imageWidth, imageHeight)) {
                continue;
            }
            int half = NODE_SIZE / 2;
            // The 1 px ring around the 10 px square is drawn first, and the node colour then fills
            // its inside.
            guiGraphics.fill(x - half - 1, y - half - 1, x + half + 1, y + half + 1,
                    node == hovered ? palette.text() : palette.masteryRing());
            guiGraphics.fill(x - half, y - half, x + half, y + half, nodeColour(node));
            ResourceLocation icon = iconTextures.get(node);
            if (icon != null) {
                guiGraphics.blit(icon, x - half, y - half, 0.0F, 0.0F, NODE_SIZE, NODE_SIZE, NODE_SIZE, NODE_SIZE);
            }
            ItemStack jewel = node.kind() == PassiveNodeKind.SOCKET ? callbacks.socketedJewel(socketIndex(node))
                    : ItemStack.EMPTY;
            if (!jewel.isEmpty()) {
                // Item icons are 16 px, so an 8 px offset centres the jewel on the node.
                guiGraphics.renderItem(jewel, x - 8, y - 8);
            }
        }
    }

    /** Over a node: its name, its lines and whether it can be taken. Over the bar: the XP. */
    public void renderTooltips(GuiGraphics guiGraphics, Font font, int leftPos, int topPos, int imageWidth,
                               int imageHeight, int mouseX, int mouseY) {
        int barTop = topPos + XP_BAR_Y;
        // Uses the same bounds as the bar in render; hovering the bar shows XP and skips node
        // tooltips.
        if (mouseX >= leftPos + MARGIN && mouseX < leftPos + imageWidth - MARGIN - TOGGLE_SIZE - 4
                && mouseY >= barTop && mouseY < barTop + XP_BAR_HEIGHT) {
            guiGraphics.renderTooltip(font, Component.translatable("cyvazo.mastery.xp", menu.machineXpInLevel(),
                    menu.machineXpToNextLevel(), menu.machineXp()), mouseX, mouseY);
            return;
        }
        N node = nodeAt(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight);
        if (node == null) {
            return;
        }
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("cyvazo.mastery.node." + node.id()));
        // Each effect is wrapped as an IMPLICIT modifier so its line is formatted the same way as
        // other modifier tooltip lines.
        for (MachineModifierEffect effect : node.effects()) {
            tooltip.add(MachineModifierText.tooltipLine(
                    new MachineModifier(ModifierSlot.IMPLICIT, effect.stat(), effect.operation(), effect.value())));
        }
        if (node.kind() == PassiveNodeKind.SOCKET) {
            ItemStack jewel = callbacks.socketedJewel(socketIndex(node));
            tooltip.add(jewel.isEmpty() ? Component.translatable("cyvazo.mastery.socket.empty") : jewel.getHoverName());
        }
        tooltip.add(Component.translatable(statusKey(node)));
        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }

    /** The family, level and free points, in the header row. */
    public void drawLabels(GuiGraphics guiGraphics, Font font, int imageWidth) {
        Component level = Component.translatable("cyvazo.mastery.level", menu.machineLevel());
        guiGraphics.drawString(font, Component.translatable(menu.masteryFamily().translationKey()), MARGIN, 6,
                palette.text(), false);
        Component points = Component.translatable("cyvazo.mastery.points", menu.unspentPassivePoints());
        // Right-aligned so the text ends 4 px to the left of the toggle.
        guiGraphics.drawString(font, points, imageWidth - MARGIN - TOGGLE_SIZE - 4 - font.width(points), 6,
                palette.text(), false);
        guiGraphics.drawString(font, level, MARGIN, XP_BAR_Y + XP_BAR_HEIGHT + 1, palette.text(), false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, int leftPos, int topPos, int imageWidth,
                                int imageHeight) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        // The toggle is tested first, so it wins over anything beneath it.
        int toggleLeft = leftPos + imageWidth - MARGIN - TOGGLE_SIZE;
        int toggleTop = topPos + XP_BAR_Y - 3;
        if (mouseX >= toggleLeft && mouseX < toggleLeft + TOGGLE_SIZE && mouseY >= toggleTop
                && mouseY < toggleTop + TOGGLE_SIZE) {
            expanded = !expanded;
            callbacks.geometryChanged();
            return true;
        }
        N node = nodeAt(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight);
        if (node != null) {
            // The click is consumed even when the node can't be taken, so pressing on a node never
            // starts a drag.
            if (menu.canUnlockPassiveNode(node) && callbacks.gearAllowsUnlock(node)) {
                send(node.buttonId());
            }
            return true;
        }
        // Only empty viewport space starts a pan; a click outside returns false and is left to the
        // screen.
        if (inViewport(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight)) {
            dragging = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, int imageWidth, int imageHeight) {
        if (!dragging) {
            return false;
        }
        // Dividing by zoom keeps the tree under the cursor: at zoom 1.5 a 30 px drag moves the pan
        // by 20 tree units, which is 30 px on screen.
        panX += (mouseX - lastMouseX) / zoom;
        panY += (mouseY - lastMouseY) / zoom;
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        clampAfterGeometryChange(imageWidth, imageHeight);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button, int leftPos, int topPos, int imageWidth,
                                 int imageHeight) {
        if (!dragging) {
            return false;
        }
        dragging = false;
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY, int leftPos, int topPos,
                                 int imageWidth, int imageHeight) {
        // Scrolls outside the viewport are left to the screen.
        if (scrollY == 0.0D || !inViewport(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight)) {
            return false;
        }
        // Only the sign is used, so one scroll event is one 0.1 step whatever its size.
        zoomBy(Math.signum(scrollY) * ZOOM_STEP, imageWidth, imageHeight);
        return true;
    }

    public boolean keyPressed(int key, int scan, int modifiers, int imageWidth, int imageHeight) {
        switch (key) {
            // Raising panX moves the tree right and shows what lies to its left; dividing by zoom
            // keeps each press at 16 screen px, so at zoom 2 it is 8 tree units.
            case GLFW.GLFW_KEY_LEFT -> panX += KEY_PAN / zoom;
            case GLFW.GLFW_KEY_RIGHT -> panX -= KEY_PAN / zoom;
            case GLFW.GLFW_KEY_UP -> panY += KEY_PAN / zoom;
            case GLFW.GLFW_KEY_DOWN -> panY -= KEY_PAN / zoom;
            case GLFW.GLFW_KEY_HOME -> centreOn(startNode);
            default -> {
                return false;
            }
        }
        // Runs after every handled key, including Home.
        clampAfterGeometryChange(imageWidth, imageHeight);
        return true;
    }

    /** '+' and '-' zoom; the zoom is kept between its bounds. */
    public boolean charTyped(char character) {
        double step = switch (character) {
            // '=' counts as '+', since they share a key on common layouts.
            case '+', '=' -> ZOOM_STEP;
            case '-' -> -ZOOM_STEP;
            default -> 0.0D;
        };
        if (step == 0.0D) {
            return false;
        }
        zoom = Math.clamp(zoom + step, MIN_ZOOM, MAX_ZOOM);
        return true;
    }

    /**
     * Lets the screen end a drag whose release never reached mouseReleased.
     */
    public void resetDragging() {
        dragging = false;
    }

    /** Keeps the tree's bounds within reach after the view or its size changed. */
    public void clampAfterGeometryChange(int imageWidth, int imageHeight) {
        // Bounds start at 0, so the tree-space origin always lies inside the range even when every
        // node is on one side of it.
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        for (N node : nodes) {
            minX = Math.min(minX, node.x());
            maxX = Math.max(maxX, node.x());
            minY = Math.min(minY, node.y());
            maxY = Math.max(maxY, node.y());
        }
        // Keeps the viewport centre within the nodes' bounding box: with x from -40 to 100, panX
        // stays in [-100, 40]. With no nodes, both pans become 0.
        panX = Math.clamp(panX, -maxX, -minX);
        panY = Math.clamp(panY, -maxY, -minY);
    }

    public boolean expanded() {
        return expanded;
    }

    public int imageWidth(int base, int screenWidth) {
        // When expanded, the tab fills the screen minus EXPANDED_MARGIN on each side, but never
        // gets smaller than its base size.
        return expanded ? Math.max(base, screenWidth - 2 * EXPANDED_MARGIN) : base;
    }

    public int imageHeight(int base, int screenHeight) {
        return expanded ? Math.max(base, screenHeight - 2 * EXPANDED_MARGIN) : base;
    }

    private void zoomBy(double step, int imageWidth, int imageHeight) {
        zoom = Math.clamp(zoom + step, MIN_ZOOM, MAX_ZOOM);
        clampAfterGeometryChange(imageWidth, imageHeight);
    }

    /**
     * A null node resets the pan to the tree origin.
     */
    private void centreOn(@Nullable N node) {
        panX = node == null ? 0 : -node.x();
        panY = node == null ? 0 : -node.y();
    }

    private String statusKey(N node) {
        // Checked in order: allocated, then takeable (with or without the gear's leave), then
        // connected but not takeable, else locked.
        if (menu.hasPassiveNode(node)) {
            return "cyvazo.mastery.node.allocated";
        }
        if (menu.canUnlockPassiveNode(node)) {
            return callbacks.gearAllowsUnlock(node) ? "cyvazo.mastery.node.unlockable"
                    : "cyvazo.mastery.node.gear_blocked";
        }
        return menu.hasUnlockedPassiveConnection(node) ? "cyvazo.mastery.node.no_points" : "cyvazo.mastery.node.locked";
    }

    private int nodeColour(N node) {
        // The start node keeps its own colour even when allocated.
        if (node == startNode) {
            return palette.startNode();
        }
        if (menu.hasPassiveNode(node)) {
            return palette.progress();
        }
        return menu.canUnlockPassiveNode(node) ? palette.fluid() : palette.panelLight();
    }

    /** Socket nodes take tree jewels in tree order. */
    private int socketIndex(N node) {
        int index = 0;
        // Walks the full tree by identity and counts the socket nodes before this one: for [socket
        // A, B, socket C], C gets 1. A node not found gets the total socket count.
        for (MegaPassiveNode other : tree.nodes()) {
            if (other == node) {
                return index;
            }
            if (other.kind() == PassiveNodeKind.SOCKET) {
                index++;
            }
        }
        return index;
    }

    @Nullable
    private N nodeAt(double mouseX, double mouseY, int leftPos, int topPos, int imageWidth, int imageHeight) {
        // Clicks and hovers outside the viewport never reach nodes that overhang its edge.
        if (!inViewport(mouseX, mouseY, leftPos, topPos, imageWidth, imageHeight)) {
            return null;
        }
        int half = NODE_SIZE / 2;
        for (N node : nodes) {
            int x = screenX(node, leftPos, imageWidth);
            int y = screenY(node, topPos, imageHeight);
            // Hit box is the node's 10 px square, without the ring; the first match in list order
            // wins.
            if (mouseX >= x - half && mouseX < x + half && mouseY >= y - half && mouseY < y + half) {
                return node;
            }
        }
        return null;
    }

    private int screenX(N node, int leftPos, int imageWidth) {
        return leftPos + imageWidth / 2 + (int) Math.round((node.x() + panX) * zoom);
    }

    private int screenY(N node, int topPos, int imageHeight) {
        // The vertical centre is the middle of the viewport between the header and the bottom
        // margin, not the middle of the whole tab.
        return topPos + (HEADER_HEIGHT + imageHeight - MARGIN) / 2 + (int) Math.round((node.y() + panY) * zoom);
    }

    private static boolean inViewport(double mouseX, double mouseY, int leftPos, int topPos, int imageWidth,
                                      int imageHeight) {
        return mouseX >= leftPos + MARGIN && mouseX < leftPos + imageWidth - MARGIN
                && mouseY >= topPos + HEADER_HEIGHT && mouseY < topPos + imageHeight - MARGIN;
    }

    /** Asks the server through the open menu; the screen's menu is the one the player has open. */
    private void send(int buttonId) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is sent when there is no game mode or the menu is not a container menu; the
        // server gets the button id through the menu's container id.
        if (minecraft.gameMode != null && menu instanceof AbstractContainerMenu container) {
            minecraft.gameMode.handleInventoryButtonClick(container.containerId, buttonId);
        }
    }
}
