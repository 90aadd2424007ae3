/*
 * Checks, on a host booted once per class, that the plug-in bundles are active and that extension
 * lookup picks the enabled extension with the highest priority. It also checks that the merge
 * factory fast-forwards a branch and rejects an unknown ref, and that a preference switches the
 * synchronizer type. All tests share one extension access with an empty body.
 */
package org.eclipse.egit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.egit.core.op.MergeOperation;
import org.eclipse.egit.ui.internal.synchronize.DefaultGitSynchronizer;
import org.eclipse.egit.ui.internal.synchronize.ModelAwareGitSynchronizer;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult.MergeStatus;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

public class ExtensionAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final IEGitExtensionAccess access = new IEGitExtensionAccess() {
		// the caller
	};

	@BeforeClass
	public static void boot() throws Exception {
		// Runs once before any test, because plug-in activators and the extension registry must
		// exist before the access is used.
		ExampleHost.boot();
	}

	@Test
	public void bundlesStartAndEnabledExtensionWithHighestPriorityWins() {
		for (String name : new String[] { "org.eclipse.egit.core", "org.eclipse.egit.ui", "org.eclipse.egit.ui.test" })
			assertEquals(name, Bundle.ACTIVE, Platform.getBundle(name).getState());
		List<IStatus> logged = new ArrayList<>();
		// Collects every status logged while the factory is being chosen.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		// The winning factory's toString is its extension data plus the part, so this expects the
		// enabled extension with data +5 to win and the access itself to be passed as the part.
		assertEquals("+5 for " + access, access.uimfactory().toString());
		Platform.removeLogListener(listener);
		// Exactly one status must be logged during the lookup. In factory, such a status comes
		// from a contribution that failed to instantiate.
		assertEquals(1, logged.size());
	}

	@Test
	public void mergesRefIntoCurrentBranch() throws Exception {
		Git git = Git.init().setDirectory(tmp.getRoot()).call();
		// A commit with no files gives master a base that both branches share.
		git.commit().setMessage("base").call();
		git.checkout().setCreateBranch(true).setName("side").call();
		Files.writeString(new File(tmp.getRoot(), "a.txt").toPath(), "a");
		git.add().addFilepattern("a.txt").call();
		git.commit().setMessage("side").call();
		// master is now an ancestor of side, so merging side can only fast-forward.
		git.checkout().setName("master").call();
		MergeOperation merge = access.mfactory().createMergeOperation(git.getRepository(), "refs/heads/side");
		merge.execute(new NullProgressMonitor());
		assertEquals(MergeStatus.FAST_FORWARD, merge.getResult().getMergeStatus());
		// The fast-forward also updates the work tree, which brings in a.txt.
		assertTrue(new File(tmp.getRoot(), "a.txt").exists());
		// An unknown full ref name gives null at exactRef and ends in a CoreException.
		assertThrows(CoreException.class, () -> access.mfactory()
				.createMergeOperation(git.getRepository(), "refs/heads/none").execute(new NullProgressMonitor()));
	}

	@Test
	public void logicalModelPreferenceChoosesSynchronizer() {
		// The preference is read each time a synchronizer is created, so flipping it between calls
		// changes the type returned.
		Activator.getDefault().getPreferenceStore().setValue("enable_logical_model", true);
		assertTrue(access.uimfactory().createGitSynchronizer() instanceof ModelAwareGitSynchronizer);
		Activator.getDefault().getPreferenceStore().setValue("enable_logical_model", false);
		assertTrue(access.uimfactory().createGitSynchronizer() instanceof DefaultGitSynchronizer);
	}
}
