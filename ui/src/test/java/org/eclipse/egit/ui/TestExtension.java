/*
 * Takes all its behaviour from one string given as initialization data in its contribution. The
 * first character enables or disables it and the rest is its priority, for example +5 is enabled
 * with priority 5. Its factory is a plain UIMergeOperationFactory whose toString reports the data
 * and the part.
 */
package org.eclipse.egit.ui;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.egit.ui.internal.UIMergeOperationFactory;

/** Test extension; its data is + (enabled) or - and the priority. */
public class TestExtension implements IEGitUIExtension, IExecutableExtension {

	private String data;

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object initData) {
		data = (String) initData;
	}

	@Override
	public int getPriority() {
		// Everything after the sign must be an integer, otherwise NumberFormatException is thrown
		// here.
		return Integer.parseInt(data.substring(1));
	}

	@Override
	public String getName() {
		return data;
	}

	@Override
	public boolean isEnabled() {
		return data.startsWith("+"); //$NON-NLS-1$
	}

	@Override
	public IUIMergeOperationFactory createMergeOperationFactory(Object part) {
		return new UIMergeOperationFactory() {
			@Override
			public String toString() {
				return data + " for " + part; //$NON-NLS-1$
			}
		};
	}
}
