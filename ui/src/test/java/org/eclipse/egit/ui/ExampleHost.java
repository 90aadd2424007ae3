/*
 * Starts the bundles found on the class path as an OSGi framework inside the running JVM, so
 * plug-in activators, the extension registry and preferences work in tests and in main. boot
 * builds the framework once, with manifests rewritten by fixHeaders, resolves all bundles, then
 * starts each non-fragment bundle after the bundles it is wired to. main uses the booted host to
 * let a user pick a ref and merge it.
 */
package org.eclipse.egit.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.op.MergeOperation;
import org.eclipse.egit.ui.internal.dialogs.MergeTargetSelectionDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/** Stand-in for the Eclipse host: boots its bundles in-process (Equinox through Atomos) on an SWT display; main merges a ref chosen in the dialog. */
public class ExampleHost {

	/**
	 * Set by the first boot, after which later calls return at once.
	 */
	private static Framework framework;

	/** Boots the host once per JVM and returns its display. */
	public static synchronized Display boot() throws Exception {
		// The display is taken first and on the calling thread, so that thread serves as the SWT
		// UI thread.
		Display display = Display.getDefault();
		if (framework != null)
			return display;
		// New temporary storage for each JVM, cleaned on first init, so no bundle state carries
		// over between runs. The instance area lives in its ws subdirectory.
		String storage = Files.createTempDirectory("host").toString(); //$NON-NLS-1$
		Map<String, String> config = Map.of(Constants.FRAMEWORK_STORAGE, storage,
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				"osgi.instance.area", new File(storage, "ws").toURI().toString(), //$NON-NLS-1$ //$NON-NLS-2$
				Atomos.ATOMOS_CONTENT_START, "false"); //$NON-NLS-1$
		// Atomos passes every discovered manifest through fixHeaders before the framework sees it.
		// Content start is off, so the loop below starts the bundles.
		framework = Atomos.newAtomos(config, ExampleHost::fixHeaders).newFramework(config);
		framework.start();
		// Resolving every bundle first gives each one the wiring that start follows.
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		// The shared set stops cycles in the wiring and makes sure each bundle is started only
		// once.
		Set<Bundle> started = new HashSet<>();
		for (Bundle bundle : framework.getBundleContext().getBundles())
			start(bundle, started);
		return display;
	}

	private static void start(Bundle bundle, Set<Bundle> started) throws Exception {
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		// add is false for a bundle seen before. An unresolved bundle has no wiring, and OSGi does
		// not start fragments, so all three cases are skipped.
		if (!started.add(bundle) || wiring == null || bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null)
			return;
		// Providers are started depth-first before the bundle itself, so an activator finds the
		// bundles it needs already active.
		for (BundleWire wire : wiring.getRequiredWires(null))
			start(wire.getProvider().getBundle(), started);
		// A transient start leaves the persistent autostart setting alone.
		bundle.start(Bundle.START_TRANSIENT);
	}

	/**
	 * Returns a changed copy of every manifest. The Require-Bundle clause for
	 * org.apache.batik.css, together with its quoted attribute and trailing comma, is removed. The
	 * listed servlet, beanutils and jdom imports become optional, so bundles resolve without them.
	 * The lookahead touches only entries followed directly by a comma or the end, that is, entries
	 * with no attributes of their own.
	 */
	private static Optional<Map<String, String>> fixHeaders(String location, Map<String, String> headers) {
		Map<String, String> fixed = new HashMap<>(headers);
		fixed.computeIfPresent("Require-Bundle", (key, value) -> value //$NON-NLS-1$
				.replaceAll("org\\.apache\\.batik\\.css;[^\"]*\"[^\"]*\",?", "")); //$NON-NLS-1$ //$NON-NLS-2$
		fixed.computeIfPresent("Import-Package", (key, value) -> value.replaceAll( //$NON-NLS-1$
				"(javax\\.servlet[\\w.]*|org\\.apache\\.commons\\.beanutils|org\\.jdom[\\w.]*)(?=,|$)", //$NON-NLS-1$
				"$1;resolution:=optional")); //$NON-NLS-1$
		return Optional.of(fixed);
	}

	/** Merges the ref chosen in the dialog into the repository at args[0]. */
	public static void main(String[] args) throws Exception {
		// The body is empty, so uimfactory and mfactory must be default methods of the interface.
		IEGitExtensionAccess access = new IEGitExtensionAccess() {
			// the caller of both factories
		};
		// args[0] may be any path inside the work tree, since findGitDir searches upward from it.
		try (Repository repo = new FileRepositoryBuilder().findGitDir(new File(args[0])).build()) {
			// boot runs before the shell is created because it also supplies the display.
			MergeTargetSelectionDialog dialog = access.uimfactory().createMergeTargetSelectionDialog(new Shell(boot()), repo);
			// Cancel, or OK with no ref selected, merges nothing.
			if (dialog.open() == Window.OK && dialog.getRefName() != null) {
				MergeOperation merge = access.mfactory().createMergeOperation(repo, dialog.getRefName());
				merge.execute(new NullProgressMonitor());
				// For example, FAST_FORWARD when the current branch was an ancestor of the chosen
				// ref.
				System.out.println(merge.getResult().getMergeStatus());
			}
		}
		// Ends the JVM even though the framework is still running.
		System.exit(0);
	}
}
