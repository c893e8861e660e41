package com.cyvazo.content.calibration;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import io.netty.buffer.ByteBuf;

/**
 * The calibration a component carries: its family, the stage it was tuned at, the rolled
 * stability in percent and the Harmonist streak it was made on. The Resonance Calibrator writes
 * it on every component it makes; membranes, jewels, the Soul Transfer's success chance and the
 * Refined Storage refill read the stability.
 */
public record CalibrationState(CalibrationFamily family, int stage, int stability, int streak) {
    public static final Codec<CalibrationState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CalibrationFamily.CODEC.fieldOf("family").forGetter(CalibrationState::family),
            Codec.INT.fieldOf("stage").forGetter(CalibrationState::stage),
            Codec.INT.fieldOf("stability").forGetter(CalibrationState::stability),
            Codec.INT.optionalFieldOf("streak", 0).forGetter(CalibrationState::streak)
    ).apply(instance, CalibrationState::new));
    public static final StreamCodec<ByteBuf, CalibrationState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(ordinal -> CalibrationFamily.values()[ordinal], CalibrationFamily::ordinal),
            CalibrationState::family,
            ByteBufCodecs.VAR_INT,
            CalibrationState::stage,
            ByteBufCodecs.VAR_INT,
            CalibrationState::stability,
            ByteBufCodecs.VAR_INT,
            CalibrationState::streak,
            CalibrationState::new);
}
