package org.eclipse.egit.ui;

import org.eclipse.egit.core.op.IMergeOperationFactory;

/**
 * Access to the EGit-UI extension.
 */
public interface IEGitExtensionAccess {

	/**
	 * @return IMergeOperationFactory implementation to use in dialogs extending
	 *         core.op.MergeOperation
	 */
	public default IMergeOperationFactory mfactory() {
		// Both defaults pass this instance itself to the activator lookup, so each implementor is
		// resolved under its own identity.
		return org.eclipse.egit.core.Activator.getDefault()
				.getMergeOperationFactory(this);
	}

	/**
	 * @return IUIMergeOperationFactory implementation to use for the UI parts
	 *         of merge operations
	 */
	public default IUIMergeOperationFactory uimfactory() {
		return Activator.factory(this);
	}
}
