/*
 * Supplies the stock EGit UI objects for the merge operation factory contract. Each create method
 * builds the matching dialog, editor input or viewer straight from its arguments. The class keeps
 * no state between calls. The handler delegate getters return null, and the state queries return
 * DEFAULT or false, so this factory offers no replacement handlers and no restrictions.
 * createGitSynchronizer is inherited from the interface default, which chooses the synchronizer
 * from a preference.
 */
package org.eclipse.egit.ui.internal;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.egit.ui.IUIMergeOperationFactory;
import org.eclipse.egit.ui.internal.actions.RepositoryAction;
import org.eclipse.egit.ui.internal.actions.RepositoryActionHandler;
import org.eclipse.egit.ui.internal.dialogs.MergeTargetSelectionDialog;
import org.eclipse.egit.ui.internal.history.CommitFileDiffViewer;
import org.eclipse.egit.ui.internal.merge.GitMergeEditorInput;
import org.eclipse.egit.ui.internal.merge.MergeModeDialog;
import org.eclipse.egit.ui.internal.rebase.RebaseResultDialog;
import org.eclipse.egit.ui.internal.revision.GitCompareFileRevisionEditorInput;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.IPageSite;

/**
 * Default merge operation factory
 */
public class UIMergeOperationFactory implements IUIMergeOperationFactory {

	@Override
	public MergeModeDialog createMergeModeDialog(Shell shell) {
		return new MergeModeDialog(shell);
	}

	@Override
	public CompareEditorInput createGitMergeEditorInput(boolean useWorkspace,
			IPath[] locations) {
		return new GitMergeEditorInput(useWorkspace, locations);
	}

	@Override
	public MergeTargetSelectionDialog createMergeTargetSelectionDialog(
			Shell shell, Repository repository) {
		return new MergeTargetSelectionDialog(shell, repository);
	}

	@Override
	public MergeTargetSelectionDialog createMergeTargetSelectionDialog(
			Shell parentShell, Repository repo, String refName) {
		// A null refName selects the two-argument dialog, so no ref is excluded from the
		// selection. Otherwise the ref or commit name is passed on to be ignored as a merge
		// target.
		return refName != null
				? new MergeTargetSelectionDialog(parentShell, repo, refName)
				: new MergeTargetSelectionDialog(parentShell, repo);
	}

	@Override
	public CommitFileDiffViewer createCommitFileDiffViewer(
			Composite revInfoSplit, IPageSite site) {
		return new CommitFileDiffViewer(revInfoSplit, site);
	}

	@Override
	public CommitFileDiffViewer createCommitFileDiffViewer(Composite parent,
			IWorkbenchPartSite site, int style) {
		return new CommitFileDiffViewer(parent, site, style);
	}

	@Override
	public GitCompareFileRevisionEditorInput createGitCompareFileRevisionEditorInput(
			ITypedElement left, ITypedElement right, ITypedElement ancestor,
			IWorkbenchPage page) {
		return new GitCompareFileRevisionEditorInput(left, right, ancestor,
				page);
	}

	/**
	 * Arguments are forwarded in next, base order; per the interface, base must not be null.
	 */
	@Override
	public GitCompareFileRevisionEditorInput createGitCompareFileRevisionEditorInput(
			ITypedElement next, ITypedElement base, IWorkbenchPage page) {
		return new GitCompareFileRevisionEditorInput(next, base, page);
	}

	/**
	 * Null means this factory supplies no merge tool handler.
	 */
	@Override
	public RepositoryActionHandler getMergeToolHandlerDelegate() {
		return null;
	}

	/**
	 * Declared with the raw AbstractHandler return type instead of the generic T, and returns null
	 * for every hint, including each COMPARE_HINT_ constant.
	 */
	@Override
	public AbstractHandler getCompareHandlerDelegate(String hint) {
		return null;
	}

	/**
	 * Returns DEFAULT for every file, so opening in the Synchronize view is not restricted here.
	 */
	@Override
	public SynchronizeViewState canDirectlyOpenInCompare(IFile file) {
		return SynchronizeViewState.DEFAULT;
	}

	@Override
	public RebaseResultDialog createRebaseResultDialog(Shell shell,
			Repository repository, RebaseResult result) {
		return new RebaseResultDialog(shell, repository, result);
	}

	/**
	 * Returns null for both STASH_APPLY_HINT_ values and for any other hint.
	 */
	@Override
	public <T extends AbstractHandler> T getStashApplyHandlerDelegate(
			String hint) {
		return null;
	}

	/**
	 * Returns false for every action, so this factory never forces an enablement check.
	 */
	@Override
	public boolean isForceEnablementCheckAllowed(RepositoryAction action) {
		return false;
	}

	/**
	 * Returns DEFAULT whatever the repository, path, commit, blob or reveal value, leaving no
	 * operation disabled or customised.
	 */
	@Override
	public OpenInEditorState openInEditor(Repository repository, String path,
			RevCommit commit, ObjectId blob, int reveal) {
		return OpenInEditorState.DEFAULT;
	}
}
