// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.autocrafting.task.TaskId (that mod is not available here).
package com.refinedmods.refinedstorage.api.autocrafting.task;

/** The id of an autocrafting task. */
public record TaskId(java.util.UUID id) {
}
