/*
 * Holds the UI plug-in's shared instance and picks the merge operation factory for a workbench
 * part from the uiExtension extension point. Each call instantiates every contribution again,
 * skips disabled ones and lets the enabled one with the greatest priority build the factory. If
 * none qualifies, a new UIMergeOperationFactory is returned.
 */
package org.eclipse.egit.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.egit.ui.internal.UIMergeOperationFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The activator of the UI plug-in. */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	/** Created by the framework when the plug-in starts. */
	public Activator() {
		plugin = this;
	}

	/** The shared instance. */
	public static Activator getDefault() {
		return plugin;
	}

	/** The factory of the enabled extension with the highest priority, made for part, or the default. */
	public static IUIMergeOperationFactory factory(Object part) {
		IEGitUIExtension best = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.egit.ui.uiExtension")) { //$NON-NLS-1$
			try {
				IEGitUIExtension extension = (IEGitUIExtension) element
						.createExecutableExtension("class"); //$NON-NLS-1$
				// The strict greater-than keeps the first extension seen on a tie, for example two
				// enabled extensions of priority 5 leave the earlier one in registry order.
				if (extension.isEnabled() && (best == null
						|| extension.getPriority() > best.getPriority()))
					best = extension;
			} catch (CoreException e) {
				// A contribution that fails to instantiate is logged and skipped, and the search
				// goes on with the rest.
				getDefault().getLog().log(e.getStatus());
			}
		}
		return best != null ? best.createMergeOperationFactory(part)
				: new UIMergeOperationFactory();
	}
}
