package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.chemistry.GasChemistryMachine;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A gas-chemistry machine: the Coal Gasifier, the Syngas Combustor or the Steam Methane Reformer.
 * The block only says which; the shared block entity does the work.
 */
public class GasChemistryBlock extends BaseMachineBlock {
    private final GasChemistryMachine machine;

    public GasChemistryBlock(GasChemistryMachine machine, Properties properties) {
        super(properties, ModBlockEntities.GAS_CHEMISTRY, GasChemistryBlockEntity::serverTick);
        this.machine = machine;
    }

    public GasChemistryMachine machine() {
        return machine;
    }
}
