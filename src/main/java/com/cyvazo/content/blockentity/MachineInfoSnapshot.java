package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineTraits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a machine is doing at one moment, as its info readout and the game tests read it: its
 * work state, status line, progress, energy and flow, output and gear summaries, and the heat
 * and fuel of machines that have them.
 *
 * @param status the translation key of the status line, or "" for none; {@code statusArgs} fill it
 * @param notes  extra lines, each a translation key and its arguments
 * @param energyRate FE per tick: positive for generation, negative for demand
 * @param inputBottleneck whether the connectors feeding the machine deliver less than it demands
 */
public record MachineInfoSnapshot(String machineId, int stage, WorkState state, BlockedReason blockedReason,
                                  String status, List<Object> statusArgs, List<Note> notes, int progress,
                                  int progressMax, long energy, long energyCapacity, long energyRate,
                                  int lastInput, int lastOutput, int connectorRate, boolean inputBottleneck,
                                  OutputSummary outputSummary, MachineTraits refinement, GearSummary gear,
                                  int heat, int fuel, int fuelMax) {

    /** What the machine is doing. */
    public enum WorkState {
        /** Working this tick. */
        RUNNING,
        /** Able to work, starting on its next tick. */
        READY,
        /** Nothing to work on. */
        IDLE,
        /** Has work but is stalled: no power, fluid or output space. */
        BLOCKED
    }

    /** Why a machine is blocked beyond its status line; the machines so far need no other reason. */
    public enum BlockedReason {
        NONE
    }

    /** What stops the machine giving out more. */
    public enum OutputSummary {
        NONE,
        OUTPUT_FULL,
        /** A generator whose buffer is full, so it has nowhere to put more FE. */
        ENERGY_FULL
    }

    /** Gear worth showing on the readout. */
    public enum GearSummary {
        NONE,
        BATTERY_CELL_INSTALLED
    }

    /** One extra line of the readout. */
    public record Note(String key, List<Object> args) {
    }

    /** Arguments may be null (an unset name), so they are copied without List.copyOf. */
    public MachineInfoSnapshot {
        statusArgs = Collections.unmodifiableList(new ArrayList<>(statusArgs));
        notes = List.copyOf(notes);
    }

    public static Builder builder(String machineId) {
        return new Builder(machineId);
    }

    /** A running machine wins over everything; an idle one over a ready or stalled one. */
    public static WorkState workState(boolean ready, boolean active, boolean idle) {
        if (active) {
            return WorkState.RUNNING;
        }
        if (idle) {
            return WorkState.IDLE;
        }
        return ready ? WorkState.READY : WorkState.BLOCKED;
    }

    /** Collects a snapshot; everything not set reads as zero, none or empty. */
    public static final class Builder {
        private final String machineId;
        private int stage;
        private WorkState state = WorkState.IDLE;
        private BlockedReason blockedReason = BlockedReason.NONE;
        private String status = "";
        private List<Object> statusArgs = List.of();
        private final List<Note> notes = new ArrayList<>();
        private int progress;
        private int progressMax;
        private long energy;
        private long energyCapacity;
        private long energyRate;
        private int lastInput;
        private int lastOutput;
        private int connectorRate;
        private boolean inputBottleneck;
        private OutputSummary output = OutputSummary.NONE;
        private MachineTraits refinement = MachineTraits.EMPTY;
        private GearSummary gear = GearSummary.NONE;
        private int heat;
        private int fuel;
        private int fuelMax;

        private Builder(String machineId) {
            this.machineId = machineId;
        }

        public Builder stage(int stage) {
            this.stage = stage;
            return this;
        }

        public Builder state(WorkState state, BlockedReason reason) {
            this.state = state;
            this.blockedReason = reason;
            return this;
        }

        public Builder status(String key, Object... args) {
            this.status = key == null ? "" : key;
            this.statusArgs = Arrays.asList(args);
            return this;
        }

        public Builder note(String key, Object... args) {
            notes.add(new Note(key, Collections.unmodifiableList(Arrays.asList(args))));
            return this;
        }

        public Builder progress(int progress, int max) {
            this.progress = progress;
            this.progressMax = max;
            return this;
        }

        public Builder energy(long stored, long capacity, long rate) {
            this.energy = stored;
            this.energyCapacity = capacity;
            this.energyRate = rate;
            return this;
        }

        public Builder energyTelemetry(int lastInput, int lastOutput, int connectorRate, boolean inputBottleneck) {
            this.lastInput = lastInput;
            this.lastOutput = lastOutput;
            this.connectorRate = connectorRate;
            this.inputBottleneck = inputBottleneck;
            return this;
        }

        public Builder output(OutputSummary output) {
            this.output = output;
            return this;
        }

        public Builder refinement(MachineTraits traits) {
            this.refinement = traits;
            return this;
        }

        public Builder gear(GearSummary gear) {
            this.gear = gear;
            return this;
        }

        public Builder heat(int heat) {
            this.heat = heat;
            return this;
        }

        /** Burn ticks left of the current fuel, and of a whole piece of it. */
        public Builder fuel(int fuel, int fuelMax) {
            this.fuel = fuel;
            this.fuelMax = fuelMax;
            return this;
        }

        public MachineInfoSnapshot build() {
            return new MachineInfoSnapshot(machineId, stage, state, blockedReason, status, statusArgs, notes,
                    progress, progressMax, energy, energyCapacity, energyRate, lastInput, lastOutput, connectorRate,
                    inputBottleneck, output, refinement, gear, heat, fuel, fuelMax);
        }
    }
}
