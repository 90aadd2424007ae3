/*
 * Wraps one JGit merge of a named ref into the checked-out branch. The constructor only stores the
 * repository and ref name, execute resolves the ref and runs the merge, and getResult then hands
 * back what that run produced, so getResult is useful only after execute.
 */
package org.eclipse.egit.core.op;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

/** Merges a ref into the checked-out branch. */
public class MergeOperation {

	private final Repository repository;

	private final String refName;

	/**
	 * Set only when execute finishes the merge, and left untouched when execute throws.
	 */
	private MergeResult result;

	/** Prepares the merge of the ref named refName into the current branch. */
	public MergeOperation(Repository repository, String refName) {
		this.repository = repository;
		this.refName = refName;
	}

	/** Runs the merge; a missing ref or a failed merge throws CoreException. */
	public void execute(IProgressMonitor monitor) throws CoreException {
		try (Git git = new Git(repository)) {
			// exactRef needs the full name, for example refs/heads/side, so a short name such as
			// side gives null and ends in the not-found error.
			Ref ref = repository.exactRef(refName);
			if (ref == null)
				throw new CoreException(Status.error("Ref not found: " + refName)); //$NON-NLS-1$
			result = git.merge().include(ref).call();
		} catch (IOException | GitAPIException e) {
			// The original exception is kept as the status cause, so its stack trace survives the
			// wrapping.
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	/** The result of the merge, or null before it ran. */
	public MergeResult getResult() {
		return result;
	}
}
