package com.cyvazo.rpg.refinement;

import com.cyvazo.rpg.MachineTraits;

/**
 * The outcome of one refinement. A refused refinement reports {@code success == false} and hands
 * back the traits it was given, so callers can keep them unchanged.
 */
public record RefinementResult(boolean success, MachineTraits traits) {
    static RefinementResult refused(MachineTraits traits) {
        return new RefinementResult(false, traits);
    }

    static RefinementResult done(MachineTraits traits) {
        return new RefinementResult(true, traits);
    }
}
