/*
 * Builds an information dialog with a single OK button. Its message gives the rebase status, then
 * every path the rebase reported as conflicting or failing, plus those the repository status still
 * reports as conflicting.
 */
package org.eclipse.egit.ui.internal.rebase;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Status;
import org.eclipse.egit.ui.Activator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.widgets.Shell;

/** Shows the status of a rebase and its conflicting or failing paths. */
public class RebaseResultDialog extends MessageDialog {

	/** Creates the dialog for the result of a rebase. */
	public RebaseResultDialog(Shell shell, Repository repository,
			RebaseResult result) {
		super(shell, "Rebase Result", null, message(repository, result), //$NON-NLS-1$
				INFORMATION, 0, IDialogConstants.OK_LABEL);
	}

	private static String message(Repository repository, RebaseResult result) {
		// The TreeSet merges the three sources without duplicates and sorts them, so a.txt
		// reported by both the result and the status appears once.
		Set<String> paths = new TreeSet<>();
		// The result may carry no conflict list and no failing-path map, so each is checked before
		// use.
		if (result.getConflicts() != null)
			paths.addAll(result.getConflicts());
		if (result.getFailingPaths() != null)
			paths.addAll(result.getFailingPaths().keySet());
		try (Git git = new Git(repository)) {
			paths.addAll(git.status().call().getConflicting());
		} catch (GitAPIException e) {
			// If the status call fails, it is logged and the message is built from the result
			// alone.
			Activator.getDefault().getLog().log(Status.error(e.getMessage(), e));
		}
		// For example, a rebase stopped on a.txt gives Rebase status: STOPPED followed by a.txt on
		// the next line.
		return "Rebase status: " + result.getStatus() + "\n" + String.join("\n", paths); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
