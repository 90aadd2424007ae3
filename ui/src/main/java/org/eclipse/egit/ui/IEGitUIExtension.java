package org.eclipse.egit.ui;

/**
 * Interface to describe EGit-UI extensions working with active WorkbenchPart in
 * all kinds of custom EGit-UI operations. The main goal is to expose any 3rd
 * party implementations of classes like:
 * <ul>
 *   <li>org.eclipse.ui.handlers (e.g. CompareHandlers)</li>
 *   <li>CompareEditorInput</li>
 * </ul>
 * Which may be then reused by some of other operations like for example:
 * <ul>
 *   <li>Synchronize view</li>
 *   <li>Merge tool</li>
 *   <li>History view in compare mode</li>
 * </ul>
 */
public interface IEGitUIExtension {
	/**
	 * @return priority of extension implementation. The similar kind of
	 *         extensions is being sorted by their priority. The extension with
	 *         highest priority will be used as the main implementation if
	 *         enabled and available.
	 */
	int getPriority();

	/**
	 * @return name of the extension implementation
	 */
	String getName();

	/**
	 * @return whether the extension is enabled. If an extension is disabled
	 *         than it will not be available in EGit-UI.
	 */
	boolean isEnabled();

	/**
	 * @param part
	 *            the active part will be used to resolve context if applicable
	 *            and passed directly to the implementation of
	 *            {@link IUIMergeOperationFactory}.
	 *
	 * @return the extension implementation
	 */
	IUIMergeOperationFactory createMergeOperationFactory(Object part);
}
