package org.eclipse.egit.ui;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.egit.ui.internal.actions.RepositoryAction;
import org.eclipse.egit.ui.internal.actions.RepositoryActionHandler;
import org.eclipse.egit.ui.internal.dialogs.MergeTargetSelectionDialog;
import org.eclipse.egit.ui.internal.history.CommitFileDiffViewer;
import org.eclipse.egit.ui.internal.merge.MergeModeDialog;
import org.eclipse.egit.ui.internal.rebase.RebaseResultDialog;
import org.eclipse.egit.ui.internal.revision.GitCompareFileRevisionEditorInput;
import org.eclipse.egit.ui.internal.synchronize.DefaultGitSynchronizer;
import org.eclipse.egit.ui.internal.synchronize.GitSynchronizer;
import org.eclipse.egit.ui.internal.synchronize.ModelAwareGitSynchronizer;
import org.eclipse.jface.viewers.OpenEvent;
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
 * Interface to extend default implementations of classes like: EGitMergeEditor,
 * CompareHandlers like OpenVersionHandler, etc
 */
public interface IUIMergeOperationFactory {

	/**
	 * Each type of compare operation may be add to the hint list identifying
	 * the context of current operation. This may be required if it is expected
	 * to reuse the same compare type with modified behavior.
	 */
	String COMPARE_HINT_HEAD = "head"; //$NON-NLS-1$
	/**
	 * Hint values are plain strings handed to getCompareHandlerDelegate and matched by extensions.
	 * Changing a value breaks every extension that compares against the old text, even though the
	 * constant name stays the same.
	 */
	String COMPARE_HINT_COMMIT = "commit"; //$NON-NLS-1$
	/**
	 * Every hint value must stay distinct from the others. A duplicate would make two compare
	 * contexts indistinguishable to an extension, which would then serve both with the same
	 * handler.
	 */
	String COMPARE_HINT_REF = "ref"; //$NON-NLS-1$
	/**
	 * This value is a prefix of COMPARE_HINT_INDEX_HEAD ("index" vs "indexHead"). Extensions must
	 * therefore compare whole strings with equals, never with startsWith, or the index-head
	 * context would also match here.
	 */
	String COMPARE_HINT_INDEX = "index"; //$NON-NLS-1$
	/**
	 * This is a separate context from COMPARE_HINT_INDEX, not a variant of it. An extension that
	 * handles only "index" gets nothing special for "indexHead" unless it checks this value as
	 * well.
	 */
	String COMPARE_HINT_INDEX_HEAD = "indexHead"; //$NON-NLS-1$
	/**
	 * Hints describe which comparison scheduled the command, not what is compared. The same file
	 * may reach a handler under different hints depending on the view that started the compare.
	 */
	String COMPARE_HINT_PREV = "prev"; //$NON-NLS-1$
	/**
	 * This value is a prefix of COMPARE_HINT_HIST_VERSIONS_IN_TREE, so prefix matching would
	 * confuse the two history contexts. Extensions must use exact equality.
	 */
	String COMPARE_HINT_HIST_VERSIONS = "histVersions"; //$NON-NLS-1$
	/**
	 * This value extends "histVersions" with a suffix. Keep the two distinct if either is renamed,
	 * so that the tree variant is never routed to the plain history handler.
	 */
	String COMPARE_HINT_HIST_VERSIONS_IN_TREE = "histVersionsInTree"; //$NON-NLS-1$
	String COMPARE_HINT_HIST_WORKTREE = "histWorkTree"; //$NON-NLS-1$

	/**
	 * Other hints which define a condition of compare operation.
	 */
	String COMPARE_HINT_COMPARE_TREE_VIEW_OPEN = "reactOnOpen"; //$NON-NLS-1$

	/**
	 * Hint describing the reuse of some type of handler in Apply stash
	 * operation in some other context.
	 */
	String STASH_APPLY_HINT_HANDLER = "stashHandler"; //$NON-NLS-1$

	/**
	 * Custom stash apply extensions implemented as WorkbenchCommandHandler.
	 */
	String STASH_APPLY_HINT_COMMAND = "stashCommand"; //$NON-NLS-1$

	/**
	 * Extension state for current operation in compare mode
	 */
	enum OpenInEditorState {
		/**
		 * The operation should behave as for default implementation which is
		 * extended by the factory.
		 */
		DEFAULT,
		/**
		 * The operation should be disabled directly in the action otherwise
		 * implementation is responsible for the action preparation.
		 */
		DISABLED,
		/**
		 * The operation should behave as it is implemented with custom
		 * reference.
		 */
		CUSTOM
	}

	/**
	 * User preference state if open in synchronize is enabled for current file.
	 */
	public enum SynchronizeViewState {
		/**
		 * The operation is enabled for current resource as before.
		 */
		DEFAULT,
		/**
		 * The operation should be restricted for this resource.
		 */
		DISABLED
	}

	/**
	 * Creates and returns an extended dialog instance for selecting merge
	 * options for merge of branches.
	 *
	 * @see MergeModeDialog
	 *
	 * @param shell
	 *            a shell as parent for created dialog
	 *
	 * @return merge dialog
	 */
	MergeModeDialog createMergeModeDialog(Shell shell);

	/**
	 * Creates and returns an extended dialog instance for selecting merge
	 * target from the list of repository references.
	 *
	 * @see MergeTargetSelectionDialog
	 *
	 * @param shell
	 *            a shell as parent for created dialog
	 * @param repository
	 *            repository
	 *
	 * @return merge target selection dialog
	 */
	MergeTargetSelectionDialog createMergeTargetSelectionDialog(Shell shell,
			Repository repository);

	/**
	 * Creates and returns an extended dialog instance for selecting merge
	 * target from the list of repository references.
	 *
	 * @see MergeTargetSelectionDialog
	 *
	 * @param parentShell
	 *            a shell as parent for created dialog
	 * @param repo
	 *            repository
	 * @param refName
	 *            of ref or commit which is ignored during the merge target
	 *            selection operation
	 *
	 * @return merge target selection dialog
	 */
	MergeTargetSelectionDialog createMergeTargetSelectionDialog(
			Shell parentShell, Repository repo, String refName);

	/**
	 * Creates and returns an extended merge editor implementation.
	 *
	 * @see GitMergeEditorInput
	 *
	 * @param useWorkspace
	 *            whether the merge editor is used with workspace
	 * @param locations
	 *            array of locations for current merge operation
	 *
	 * @return compare editor input
	 */
	CompareEditorInput createGitMergeEditorInput(boolean useWorkspace,
			IPath[] locations);

	/**
	 * Creates and returns an extended {@link CommitFileDiffViewer}
	 *
	 * @param parent
	 *            parent composite
	 * @param site
	 *            page site
	 *
	 * @return commit file diff viewer
	 */
	CommitFileDiffViewer createCommitFileDiffViewer(Composite parent,
			IPageSite site);

	/**
	 * @param parent
	 * @param site
	 * @param style
	 * @return commit file diff viewer
	 */
	CommitFileDiffViewer createCommitFileDiffViewer(Composite parent,
			IWorkbenchPartSite site, int style);

	/**
	 * Creates and returns an extended {@link GitCompareFileRevisionEditorInput}
	 *
	 * @param left
	 *            left element in the comparison
	 * @param right
	 *            right element in the comparison
	 * @param ancestor
	 *            optional ancestor element or {@code null}
	 * @param page
	 *            workbench page used as parent page to open the compare editor
	 *            on
	 * @return the editor input
	 */
	GitCompareFileRevisionEditorInput createGitCompareFileRevisionEditorInput(
			ITypedElement left, ITypedElement right, ITypedElement ancestor,
			IWorkbenchPage page);

	/**
	 * Creates and returns an extended {@link GitCompareFileRevisionEditorInput}
	 *
	 * @param next
	 *            next element in the comparison
	 * @param base
	 *            base element in the comparison, must not be {@code null}
	 * @param page
	 *            workbench page used as parent page to open the compare editor
	 *            on
	 * @return the editor input
	 */
	GitCompareFileRevisionEditorInput createGitCompareFileRevisionEditorInput(
			ITypedElement next, ITypedElement base, IWorkbenchPage page);

	/**
	 * @return extended handler for repository action MERGE_TOOL for Merge Tool
	 *         operations or default implementation
	 */
	RepositoryActionHandler getMergeToolHandlerDelegate();

	/**
	 * @param hint
	 *            the defined context hint created according to the compare
	 *            operation which does the schedule of the command
	 *
	 * @return extended handler for compare or default implementation
	 *
	 * @see IUIMergeOperationFactory#COMPARE_HINT_HEAD
	 * @see IUIMergeOperationFactory#COMPARE_HINT_COMMIT
	 * @see IUIMergeOperationFactory#COMPARE_HINT_REF
	 * @see IUIMergeOperationFactory#COMPARE_HINT_INDEX
	 * @see IUIMergeOperationFactory#COMPARE_HINT_INDEX_HEAD
	 * @see IUIMergeOperationFactory#COMPARE_HINT_PREV
	 * @see IUIMergeOperationFactory#COMPARE_HINT_HIST_VERSIONS
	 * @see IUIMergeOperationFactory#COMPARE_HINT_HIST_VERSIONS_IN_TREE
	 * @see IUIMergeOperationFactory#COMPARE_HINT_HIST_WORKTREE
	 */
	<T extends AbstractHandler> T getCompareHandlerDelegate(String hint);

	/**
	 * Allow to open given file in Synchronize view in compare mode directly or
	 * not regardless of user preferences. Implementations may change default
	 * behavior for resolving resource.
	 *
	 * @param file
	 *            the file to check
	 *
	 * @return synchronize view state
	 */
	SynchronizeViewState canDirectlyOpenInCompare(IFile file);

	/**
	 * Creates and returns an extended dialog instance for the result of rebase
	 * operation.
	 *
	 * @see RebaseResultDialog
	 *
	 * @param shell
	 *            a shell as parent for created dialog
	 * @param repository
	 *            repository
	 * @param result
	 *            result
	 *
	 * @return rebase result dialog for given result
	 */
	RebaseResultDialog createRebaseResultDialog(Shell shell,
			Repository repository, RebaseResult result);

	/**
	 * Extend stash apply command to provide a custom handler operation in a new
	 * context with selected data.
	 *
	 * @param hint
	 *            the defined context hint created according to the compare
	 *            operation which does the schedule of the command
	 *
	 * @return extended handler for stash apply operation action or default
	 *         implementation if available
	 *
	 * @see IUIMergeOperationFactory#STASH_APPLY_HINT_HANDLER
	 * @see IUIMergeOperationFactory#STASH_APPLY_HINT_COMMAND
	 */
	<T extends AbstractHandler> T getStashApplyHandlerDelegate(String hint);

	/**
	 * In some of cases implementations may change default behavior for
	 * bringing up the selection of the repository, for instance to always
	 * check for current enablement no matter of configuration.
	 *
	 * @param action
	 *            the action trying to obtain the property
	 *
	 * @return {@code true} if the enablement check is forced, otherwise
	 *         {@code false}
	 */
	boolean isForceEnablementCheckAllowed(RepositoryAction action);

	/**
	 * Implementation may control if current operation may open an editor in
	 * workbench page for current operation.
	 *
	 * @param repository
	 *            the current repository
	 * @param path
	 *            path
	 * @param commit
	 *            commit
	 * @param blob
	 *            blob
	 * @param reveal
	 *            reveal
	 *
	 * @return indicating if opening in editor is enabled for current operation.
	 */
	OpenInEditorState openInEditor(Repository repository, String path,
		RevCommit commit, ObjectId blob, int reveal);

	/**
	 * @return instance of {@link GitSynchronizer}
	 */
	default GitSynchronizer createGitSynchronizer() {
		// The preference is read on every call, so a change to the logical-model setting takes
		// effect for the next synchronizer created without any cached state. The key must match
		// the one under which the preference is stored; an unknown or unset key reads as false and
		// silently yields the default synchronizer.
		if (Activator.getDefault().getPreferenceStore().getBoolean("enable_logical_model")) //$NON-NLS-1$
			return new ModelAwareGitSynchronizer();
		// Both branches return a new instance, so callers always get a non-null synchronizer of
		// their own. Overriding implementations should keep that, since callers of this default
		// never need a null check.
		return new DefaultGitSynchronizer();
	}

	/**
	 * Delegate response of compare action handler to an external APIs.
	 */
	public interface ICompareTreeViewerHandler {

		/**
		 * Use the event object to find the actual context relevant to determine
		 * details of the implementation.
		 *
		 * @param event
		 */
		void setOpenEvent(OpenEvent event);

		/**
		 * Use calculated repository's revisions when the "reactOnOpen" is
		 * disabled.
		 * <p>
		 * This allow to resolve any additional details of dialog like for
		 * instance supplemented by the extension.
		 *
		 * @param repository
		 * @param baseRev
		 * @param nextRev
		 */
		void setVersions(Repository repository, String baseRev, String nextRev);

		/**
		 * Executes the implementation which responds to the command supplied
		 * to the compare operation.
		 *
		 * @return result of the execution
		 */
		boolean execute();
	}

}
