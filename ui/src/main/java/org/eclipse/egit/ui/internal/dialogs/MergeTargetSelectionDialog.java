/*
 * Shows a single-selection list of the repository's branch and tag ref names and records the
 * chosen full name when OK is pressed. The names are read once in the constructor and only
 * displayed by createDialogArea, so refs created later don't appear. getRefName means something
 * only after the dialog closed with OK.
 */
package org.eclipse.egit.ui.internal.dialogs;

import java.io.IOException;

import org.eclipse.core.runtime.Status;
import org.eclipse.egit.ui.Activator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/** Lets the user choose the branch or tag to merge. */
public class MergeTargetSelectionDialog extends Dialog {

	private final String[] refNames;

	private List list;

	private String refName;

	/** Lists all branches and tags. */
	public MergeTargetSelectionDialog(Shell parentShell, Repository repo) {
		this(parentShell, repo, null);
	}

	/** Lists all branches and tags but refName. */
	public MergeTargetSelectionDialog(Shell parentShell, Repository repo,
			String refName) {
		super(parentShell);
		// Starts empty, so a failed ref read still leaves a usable dialog with no entries.
		String[] names = {};
		try {
			// Full names are kept, for example refs/heads/side and refs/tags/v1, so the excluded
			// refName must also be a full name. A null refName equals no name and so excludes
			// nothing.
			names = repo.getRefDatabase()
					.getRefsByPrefix(Constants.R_HEADS, Constants.R_TAGS)
					.stream().map(ref -> ref.getName())
					.filter(name -> !name.equals(refName))
					.toArray(String[]::new);
		} catch (IOException e) {
			Activator.getDefault().getLog().log(Status.error(e.getMessage(), e));
		}
		refNames = names;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);
		getShell().setText("Select a Branch or Tag to Merge"); //$NON-NLS-1$
		list = new List(main, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setItems(refNames);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		return main;
	}

	@Override
	protected void okPressed() {
		int index = list.getSelectionIndex();
		// With nothing selected the index is -1 and the result is null, so OK can close the dialog
		// without a choice.
		refName = index < 0 ? null : list.getItem(index);
		super.okPressed();
	}

	/** Full name of the selected ref, or null. */
	public String getRefName() {
		return refName;
	}
}
