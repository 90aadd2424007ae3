/*
 * Shows one table row per diff entry of a commit. The input array is read through the shared array
 * content provider, and each row is labelled with its change type followed by a path.
 */
package org.eclipse.egit.ui.internal.history;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.IPageSite;

/** Lists the {@link DiffEntry}s of a commit, with change type and path. */
public class CommitFileDiffViewer extends TableViewer {

	/** Creates the viewer for a page. */
	public CommitFileDiffViewer(Composite parent, IPageSite site) {
		// Fixes the style: several rows can be selected, the selection spans the whole row, and
		// the table scrolls vertically.
		this(parent, null, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
	}

	/** Creates the viewer for a part, with the given table style. */
	public CommitFileDiffViewer(Composite parent, IWorkbenchPartSite site,
			int style) {
		super(parent, style);
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(LabelProvider.createTextProvider(element -> {
			// The input must hold only DiffEntry elements, because any other element fails this
			// cast.
			DiffEntry entry = (DiffEntry) element;
			// For a deletion the old path names the file, so it is shown. Otherwise the new path
			// is shown, for example MODIFY a.txt for a changed file or ADD c.txt for a new one.
			return entry.getChangeType() + " " //$NON-NLS-1$
					+ (entry.getChangeType() == ChangeType.DELETE
							? entry.getOldPath() : entry.getNewPath());
		}));
	}
}
