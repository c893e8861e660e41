package com.cyvazo.content.affixsorter;

/**
 * Implemented by containers that hold a {@link SorterRules} program.
 */
public interface SorterRulesHost {

	/** The current automation program. */
	SorterRules sorterRules();

	/** Replace the whole program. */
	void applySorterRules(SorterRules rules);
}
