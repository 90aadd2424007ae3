/*
 * Asks, with two radio buttons, whether conflicting files come from the workspace or from HEAD,
 * and keeps the answer for the caller after OK. Only the first button is kept in a field, because
 * SWT radio siblings exclude each other and its state alone settles the choice.
 */
package org.eclipse.egit.ui.internal.merge;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** Asks whether the merge editor works on the workspace version of conflicting files. */
public class MergeModeDialog extends Dialog {

	private Button workspace;

	/**
	 * Starts true, which preselects the workspace button and is also the answer when the dialog is
	 * cancelled.
	 */
	private boolean useWorkspace = true;

	/** Creates the dialog. */
	public MergeModeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);
		getShell().setText("Select a Merge Mode"); //$NON-NLS-1$
		workspace = new Button(main, SWT.RADIO);
		workspace.setText("Use the workspace version of conflicting files"); //$NON-NLS-1$
		workspace.setSelection(useWorkspace);
		new Button(main, SWT.RADIO).setText("Use HEAD (the last local version) of conflicting files"); //$NON-NLS-1$
		return main;
	}

	@Override
	protected void okPressed() {
		// An unselected workspace button means HEAD was chosen, which gives false.
		useWorkspace = workspace.getSelection();
		super.okPressed();
	}

	/** Whether the merge editor works on the workspace version. */
	public boolean useWorkspace() {
		return useWorkspace;
	}
}
