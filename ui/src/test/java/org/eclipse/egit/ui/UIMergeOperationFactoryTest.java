/*
 * Drives each product of the default UI merge operation factory through a real SWT shell on the
 * booted host, with a new repository in a temporary folder. Helpers commit files, build a
 * two-sided conflict, find widgets by walking the control tree, open dialogs without blocking, and
 * press OK by firing a selection event. Each test then checks what the dialog, viewer or compare
 * input hands back.
 */
package org.eclipse.egit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.ui.IUIMergeOperationFactory.OpenInEditorState;
import org.eclipse.egit.ui.IUIMergeOperationFactory.SynchronizeViewState;
import org.eclipse.egit.ui.internal.UIMergeOperationFactory;
import org.eclipse.egit.ui.internal.dialogs.MergeTargetSelectionDialog;
import org.eclipse.egit.ui.internal.history.CommitFileDiffViewer;
import org.eclipse.egit.ui.internal.merge.MergeModeDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UIMergeOperationFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Created directly rather than through extension lookup, so no contributed extension changes
	 * what is tested.
	 */
	private final IUIMergeOperationFactory factory = new UIMergeOperationFactory();

	private Shell shell;

	private Git git;

	@Before
	public void setUp() throws Exception {
		// boot returns at once after its first call, so calling it before every test is cheap.
		shell = new Shell(ExampleHost.boot());
		// Each test gets a new repository in its own temporary folder.
		git = Git.init().setDirectory(tmp.getRoot()).call();
	}

	private RevCommit commit(String content, String... files) throws Exception {
		// Writes the same content into every named file, then stages everything in the work tree.
		// With no files given, it commits whatever is already staged.
		for (String file : files)
			Files.writeString(new File(tmp.getRoot(), file).toPath(), content);
		git.add().addFilepattern(".").call();
		// The content doubles as the commit message.
		return git.commit().setMessage(content).call();
	}

	/** Master and side both change a.txt and b.txt of the base commit. */
	private void conflict() throws Exception {
		// Both files hold base, then master commits ours and side commits theirs, each on its own
		// line. Merging or rebasing between the two branches therefore conflicts on a.txt and
		// b.txt.
		commit("base\n", "a.txt", "b.txt");
		git.branchCreate().setName("side").call();
		commit("ours\n", "a.txt", "b.txt");
		git.checkout().setName("side").call();
		commit("theirs\n", "a.txt", "b.txt");
		git.checkout().setName("master").call();
	}

	/**
	 * Walks the tree depth-first and lists each control before its children, so matches come in
	 * creation order. For example, a dialog's area widgets come before its OK and Cancel buttons.
	 */
	private static <T> Stream<T> find(Control control, Class<T> type) {
		Stream<T> self = type.isInstance(control) ? Stream.of(type.cast(control)) : Stream.empty();
		return control instanceof Composite composite
				? Stream.concat(self, Arrays.stream(composite.getChildren()).flatMap(child -> find(child, type))) : self;
	}

	private static Shell open(Dialog dialog) {
		// Without this, open would run the event loop until the dialog closed, and the test would
		// hang.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	private static void pressOk(Shell shell) {
		// Fires a selection event at the button labelled OK, which runs the dialog's okPressed as
		// a click would. get throws if no such button exists.
		find(shell, Button.class).filter(button -> button.getText().equals(IDialogConstants.OK_LABEL)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	private static String text(Object element) throws Exception {
		// Reads the whole stream of a compare element and decodes it with the platform default
		// charset.
		return new String(((IStreamContentAccessor) element).getContents().readAllBytes());
	}

	/**
	 * An in-memory text element for building compare inputs. getName is the record accessor.
	 */
	private record Text(String getName, String text) implements ITypedElement, IStreamContentAccessor {
		public Image getImage() {
			return null;
		}

		public String getType() {
			return TEXT_TYPE;
		}

		public InputStream getContents() {
			return new ByteArrayInputStream(text.getBytes());
		}
	}

	@Test
	public void mergeModeDialogHandsBackChoice() {
		MergeModeDialog dialog = factory.createMergeModeDialog(shell);
		// The two radio buttons come first in tree order, before the OK and Cancel buttons.
		List<Button> radios = find(open(dialog), Button.class).toList();
		// setSelection does not clear radio siblings, so both states are set by hand.
		radios.get(0).setSelection(false);
		radios.get(1).setSelection(true);
		pressOk(dialog.getShell());
		// okPressed read the first button, which is now unselected, so the answer is HEAD.
		assertFalse(dialog.useWorkspace());
	}

	@Test
	public void mergeTargetDialogListsRefsButExcluded() throws Exception {
		commit("base\n", "a.txt");
		git.branchCreate().setName("side").call();
		git.tag().setName("v1").call();
		// The full name of master is passed so that master is left out of the list.
		MergeTargetSelectionDialog dialog = factory.createMergeTargetSelectionDialog(shell, git.getRepository(), "refs/heads/master");
		org.eclipse.swt.widgets.List list = find(open(dialog), org.eclipse.swt.widgets.List.class).findFirst().get();
		// Only full names are listed, and master is missing.
		assertArrayEquals(new String[] { "refs/heads/side", "refs/tags/v1" }, list.getItems());
		list.select(1);
		pressOk(dialog.getShell());
		assertEquals("refs/tags/v1", dialog.getRefName());
		dialog = factory.createMergeTargetSelectionDialog(shell, git.getRepository(), null);
		// With no exclusion, master, side and v1 are all listed.
		assertEquals(3, find(open(dialog), org.eclipse.swt.widgets.List.class).findFirst().get().getItemCount());
	}

	@Test
	public void mergeEditorInputShowsThreeWayConflicts() throws Exception {
		conflict();
		// Merging side into master leaves a.txt and b.txt unmerged in the index, with conflict
		// markers in the work tree. A null monitor works because execute never uses it.
		new IEGitExtensionAccess() {
			// the caller
		}.mfactory().createMergeOperation(git.getRepository(), "refs/heads/side").execute(null);
		for (boolean useWorkspace : new boolean[] { false, true }) {
			// The work tree root gives an empty prefix, which selects every conflict.
			CompareEditorInput input = factory.createGitMergeEditorInput(useWorkspace, new IPath[] { IPath.fromFile(tmp.getRoot()) });
			// run calls prepareInput and keeps its root as the compare result.
			input.run(new NullProgressMonitor());
			IDiffElement[] nodes = ((DiffNode) input.getCompareResult()).getChildren();
			// One node per conflicting path, a.txt and b.txt.
			assertEquals(2, nodes.length);
			for (IDiffElement element : nodes) {
				DiffNode node = (DiffNode) element;
				// The ancestor comes from stage 1 and the right side from stage 3 in both modes.
				assertEquals("base\n", text(node.getAncestor()));
				assertEquals("theirs\n", text(node.getRight()));
				// Only the left side depends on the mode: the working file with conflict markers,
				// or ours from stage 2.
				assertEquals(useWorkspace, text(node.getLeft()).startsWith("<<<<<<<"));
				assertEquals(!useWorkspace, text(node.getLeft()).equals("ours\n"));
			}
		}
	}

	@Test
	public void commitFileViewerListsChanges() throws Exception {
		// In the second commit a.txt changes from 1 to 2 and c.txt is new.
		RevCommit parent = commit("1", "a.txt");
		RevCommit commit = commit("2", "a.txt", "c.txt");
		// The two trees give DiffEntry.scan the old and new side of each path, walked in path
		// order.
		TreeWalk walk = new TreeWalk(git.getRepository());
		walk.addTree(parent.getTree());
		walk.addTree(commit.getTree());
		CommitFileDiffViewer viewer = factory.createCommitFileDiffViewer(shell, null);
		viewer.setInput(DiffEntry.scan(walk));
		// Rows follow the scan order.
		assertEquals("MODIFY a.txt", viewer.getTable().getItem(0).getText());
		assertEquals("ADD c.txt", viewer.getTable().getItem(1).getText());
	}

	@Test
	public void compareInputFindsDifferences() throws Exception {
		// Differing texts in a two-way compare give a CHANGE node.
		CompareEditorInput input = factory.createGitCompareFileRevisionEditorInput(new Text("f", "a"), new Text("f", "b"), null);
		input.run(new NullProgressMonitor());
		assertEquals(Differencer.CHANGE, ((DiffNode) input.getCompareResult()).getKind());
		input = factory.createGitCompareFileRevisionEditorInput(new Text("f", "a"), new Text("f", "a"), null);
		input.run(new NullProgressMonitor());
		// Equal sides produce no difference, so the result is null.
		assertNull(input.getCompareResult());
		input = factory.createGitCompareFileRevisionEditorInput(new Text("f", "a"), new Text("f", "b"), new Text("f", "a"), null);
		input.run(new NullProgressMonitor());
		// Against ancestor a only the right side changed, so the kind adds RIGHT to CHANGE.
		assertEquals(Differencer.RIGHT | Differencer.CHANGE, ((DiffNode) input.getCompareResult()).getKind());
	}

	@Test
	public void rebaseResultDialogNamesStatusAndConflicts() throws Exception {
		conflict();
		// Rebasing master onto side replays ours over theirs and stops on the conflict.
		RebaseResult result = git.rebase().setUpstream("side").call();
		Shell dialog = open(factory.createRebaseResultDialog(shell, git.getRepository(), result));
		// Joins the text of every label, so the check doesn't depend on which label holds the
		// message.
		String message = find(dialog, Label.class).map(Label::getText).reduce("", String::concat);
		// The message doubles as the assertion text, so a failure shows what the dialog said.
		assertTrue(message, message.contains("STOPPED") && message.contains("a.txt"));
	}

	@Test
	public void defaultFactoryLeavesExtensionHooksAlone() {
		// The default factory gives null delegates, DEFAULT states and false, so it adds no
		// behaviour of its own to these hooks.
		assertNull(factory.getMergeToolHandlerDelegate());
		assertNull(factory.getCompareHandlerDelegate(IUIMergeOperationFactory.COMPARE_HINT_HEAD));
		assertNull(factory.getStashApplyHandlerDelegate(IUIMergeOperationFactory.STASH_APPLY_HINT_COMMAND));
		assertEquals(SynchronizeViewState.DEFAULT, factory.canDirectlyOpenInCompare(null));
		assertEquals(OpenInEditorState.DEFAULT, factory.openInEditor(null, "a.txt", null, null, 0));
		assertFalse(factory.isForceEnablementCheckAllowed(null));
	}
}
