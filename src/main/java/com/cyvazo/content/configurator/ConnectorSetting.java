package com.cyvazo.content.configurator;

import com.cyvazo.content.cable.CableConnectorMode;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

/**
 * One connector row's settings as the Configurator copies them: channel, mode, the face it came
 * from, the side it attaches as, and a filter sample. Equal settings compare equal even when the
 * sample stacks are different instances.
 */
public record ConnectorSetting(int channel, CableConnectorMode mode, Direction side, Direction attachAs,
        ItemStack sample) {
    private static final Codec<Direction> DIRECTION = StringRepresentable.fromEnum(Direction::values);
    private static final Codec<CableConnectorMode> MODE = StringRepresentable.fromEnum(CableConnectorMode::values);

    public static final Codec<ConnectorSetting> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("channel").forGetter(ConnectorSetting::channel),
            MODE.fieldOf("mode").forGetter(ConnectorSetting::mode),
            DIRECTION.fieldOf("side").forGetter(ConnectorSetting::side),
            DIRECTION.fieldOf("attach_as").forGetter(ConnectorSetting::attachAs),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("sample", ItemStack.EMPTY).forGetter(ConnectorSetting::sample))
            .apply(instance, ConnectorSetting::new));

    /** A setting from menu numbers: the mode by ordinal; the sample is copied. */
    public static ConnectorSetting of(int channel, int mode, Direction side, Direction attachAs, ItemStack sample) {
        return new ConnectorSetting(channel, CableConnectorMode.byOrdinal(mode), side, attachAs, sample.copy());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConnectorSetting setting && channel == setting.channel && mode == setting.mode
                && side == setting.side && attachAs == setting.attachAs && ItemStack.matches(sample, setting.sample);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channel, mode, side, attachAs, ItemStack.hashItemAndComponents(sample), sample.getCount());
    }
}
