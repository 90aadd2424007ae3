package org.eclipse.egit.core.op;

import org.eclipse.jgit.lib.Repository;

/** Creates merge operations. */
public interface IMergeOperationFactory {

	/** Creates the merge of the ref named refName into the current branch. */
	MergeOperation createMergeOperation(Repository repository, String refName);
}
