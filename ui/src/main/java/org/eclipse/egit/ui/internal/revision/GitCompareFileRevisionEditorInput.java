/*
 * Feeds a compare editor with the differences between two typed elements, optionally measured
 * against a common ancestor, computed by the compare framework's Differencer when the editor runs
 * the input.
 */
package org.eclipse.egit.ui.internal.revision;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/** Compares two revisions of a file, three-way when an ancestor is given. */
public class GitCompareFileRevisionEditorInput extends CompareEditorInput {

	private final ITypedElement left;

	private final ITypedElement right;

	/**
	 * Null selects a two-way compare.
	 */
	private final ITypedElement ancestor;

	/** Compares left and right, three-way when ancestor is not null. */
	public GitCompareFileRevisionEditorInput(ITypedElement left,
			ITypedElement right, ITypedElement ancestor, IWorkbenchPage page) {
		super(new CompareConfiguration());
		this.left = left;
		this.right = right;
		this.ancestor = ancestor;
	}

	/** Compares next with base. */
	public GitCompareFileRevisionEditorInput(ITypedElement next,
			ITypedElement base, IWorkbenchPage page) {
		// next becomes the left side and base the right side, with no ancestor.
		this(next, base, null, page);
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor) {
		// Returns null when the sides are equal, otherwise a node whose kind describes the change.
		// For example, left a, right b and ancestor a give RIGHT | CHANGE, because only the right
		// side moved away from the ancestor.
		return new Differencer().findDifferences(ancestor != null, monitor,
				null, ancestor, left, right);
	}
}
