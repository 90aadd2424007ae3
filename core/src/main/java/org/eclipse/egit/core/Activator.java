/*
 * Holds the core plug-in's single instance in a static field that the constructor sets, and gives
 * every caller one shared factory that builds a MergeOperation from a repository and a ref name.
 */
package org.eclipse.egit.core;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.egit.core.op.IMergeOperationFactory;
import org.eclipse.egit.core.op.MergeOperation;

/** The activator of the core plug-in. */
public class Activator extends Plugin {

	private static Activator plugin;

	private final IMergeOperationFactory mergeOperationFactory = MergeOperation::new;

	/** Created by the framework when the plug-in starts. */
	public Activator() {
		plugin = this;
	}

	/** The shared instance. */
	public static Activator getDefault() {
		return plugin;
	}

	/** The factory of merge operations for the calling part. */
	public IMergeOperationFactory getMergeOperationFactory(Object part) {
		// The part argument is not consulted, so every caller gets this same factory.
		return mergeOperationFactory;
	}
}
