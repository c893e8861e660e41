package com.cyvazo.rpg.workorder;

/**
 * A machine that keeps a workbook of jobs.
 *
 * <p>The rules of every job---what counts, when it advances, when it expires---live in
 * {@link WorkOrderRules} and are identical for all machines. A machine supplies only its family,
 * stage, mastery level, stats and clock, and stores the workbook through {@link #workOrders()} and
 * {@link #setWorkOrders}.
 *
 * <p>This is an interface rather than a class because a machine cannot be forced through a single
 * parent.
 */
public interface WorkOrderHost {

    /** The family of jobs this machine takes. */
    String workOrderFamily();

    /** The machine's stage, the gate against jobs that need a higher one. */
    int workOrderStage();

    /** The machine's mastery level, the gate against jobs that need a higher one. */
    int workOrderMasteryLevel();

    /** The machine's workbook. */
    MachineWorkOrders workOrders();

    /** Rewrite the workbook*/
    void setWorkOrders(MachineWorkOrders orders);

    /** 
     * Game time in ticks, for the deadline of a rush order; 0 if this host has no clock.
     */
    default long workOrderGameTime() { 
        return 0L; 
    }

    /** Drops expired jobs from the workbook. */
    default void workOrderTick() {
        final MachineWorkOrders orders = workOrders();
        // An empty workbook skips the expiry scan.
        if(!orders.isEmpty()) {
            // The reference check writes the workbook back only when a different instance comes
            // back, so an unchanged workbook causes no write.
            final MachineWorkOrders kept = orders.withoutExpired(workOrderGameTime());
            if(kept != orders) {
                setWorkOrders(kept);
            }
        }
    }

    /** Resets partial progress on the streak parts of the active job. */
    default void workOrderStreakBroken() {
        final MachineWorkOrders orders = workOrders();
        final MachineWorkOrders kept = WorkOrderRules.breakStreaks(orders);
        if(kept != orders) {
            setWorkOrders(kept);
        }
    }

    /** 
     * This host just took a setback, so discard partial progress on the active job carrying that
     * condition. The accepted job remains accepted; the damage was to the work done.
     * No-op when there is no active job or the active job does not carry the condition.
     */
    default void workOrderSetback(String condition) {
        final MachineWorkOrders orders = workOrders();
        final LoadedWorkOrder active = orders.activeOrder();
        if(active == null || !WorkOrderConditions.has(active.traits(), condition)) {
            return;
        }
        // The job stays in the same slot and stays accepted; only its progress is cleared.
        setWorkOrders(orders.withReplaced(orders.active(), active.withoutProgress()));
    }

    /** 
     * The ascendancy this host reports for jobs; empty by default.
    */
    default String workOrderAscendancy() { 
        return ""; 
    }

    /** 
     * Current value of a job goal stat. The rules own the progress they store; this is only
     * where the fact comes from.
     * 
     * @param statSerializedName the stat to return the value of
     * @return the stat's current value
    */
    default double workOrderStat(String statSerializedName) { 
        // With this default, every unfinished stat goal reads as 0.
        return 0.0D;
    }

    /** 
     * The two-phase job step. Expired orders are dropped first, then the work counters advance,
     * then goal stats are read as a current fact.
     * 
     * @param report the work just done
    */
    default void workOrderWork(WorkReport report) {
        final MachineWorkOrders orders = workOrders();
        // Expiry runs before progress, so an order past its deadline gets no credit for this
        // report.
        final WorkOrderRules.Progress worked = WorkOrderRules.progress(
            orders.withoutExpired(workOrderGameTime()), report);
        // Stat goals are read after the work counters, against the workbook those counters
        // produced.
        final MachineWorkOrders goaled = WorkOrderRules.reachStats(worked.orders(), this::workOrderStat);
        // This compares against the workbook as read, so dropping an expired order alone still
        // causes a write. The fulfilled order in the progress result is not used here.
        if(goaled != orders) {
            setWorkOrders(goaled);
        }
    }
}
