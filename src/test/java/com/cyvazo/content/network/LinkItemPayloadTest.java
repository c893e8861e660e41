/*
 * Checks item linking from client to chat. A LinkItemPayload naming a player-inventory slot, sent
 * with PacketDistributor.sendToServer, makes the server post one chat message. Its first argument
 * is the item's bracketed name, coloured by its trait rarity, with a hover that shows the same
 * stack. A plain stack, an empty slot or a container id with no open menu posts nothing.
 */
package com.cyvazo.content.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierEligibilityProfiles;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Item links: the client's link payload reaches the server's handler, which posts the item to chat. */
class LinkItemPayloadTest {
    @Test
    void traitRolledItemLinksToChatWithItsTooltipOnHover() throws Exception {
        MinecraftServer server = StandInLauncher.boot(true).server();
        // Client and server share the process, so the client's player is the server's.
        LocalPlayer player = new LocalPlayer(server.overworld());
        // Sets the client's player for the payload sender; the finally block clears it again.
        Minecraft.getInstance().player = player;
        try {
            // Seed 7 makes the trait roll the same on every run.
            MachineTraits traits = MachineTraitRoller.roll(ModifierEligibilityProfiles.CRUSHER, 8, RandomSource.create(7));
            ItemStack machine = new ItemStack(ModItems.PHASE_COIL.get());
            // The machine-traits component is what makes the stack linkable, unlike the plain coil
            // put in slot 4 below.
            machine.set(ModDataComponents.MACHINE_TRAITS.get(), traits);
            player.getInventory().setItem(3, machine);

            // Slot index 3 matches the slot the traited machine was placed in.
            PacketDistributor.sendToServer(new LinkItemPayload(LinkItemPayload.PLAYER_INVENTORY, 3));

            // The chat list is read right after sending, so the handler has already run by the
            // time sendToServer returns.
            List<Component> chat = server.getPlayerList().chat();
            assertEquals(1, chat.size());
            // The posted message is translatable, and its first argument is the link component.
            Component link = (Component) ((TranslatableContents) chat.getFirst().getContents()).getArgs()[0];
            assertEquals("[" + machine.getHoverName().getString() + "]", link.getString());
            assertEquals(traits.rarity().color().getColor(), link.getStyle().getColor());
            HoverEvent hover = link.getStyle().getHoverEvent();
            // ItemStack.matches compares item, count and components, so the hover stack must carry
            // the same traits.
            assertTrue(ItemStack.matches(machine, hover.getValue(HoverEvent.Action.SHOW_ITEM).getItemStack()));

            // A plain stack, an empty slot and a menu that isn't open link nothing.
            player.getInventory().setItem(4, new ItemStack(ModItems.PHASE_COIL.get()));
            // Slot 4 holds a plain stack, slot 5 is empty, and container id 42 belongs to no open
            // menu.
            PacketDistributor.sendToServer(new LinkItemPayload(LinkItemPayload.PLAYER_INVENTORY, 4),
                    new LinkItemPayload(LinkItemPayload.PLAYER_INVENTORY, 5), new LinkItemPayload(42, 0));
            // Still one message: none of the three payloads posted anything.
            assertEquals(1, chat.size());
        } finally {
            Minecraft.getInstance().player = null;
        }
    }
}
