/*
 * Builds the input of a three-way compare editor from the unmerged index entries under each given
 * location. For each location it opens the enclosing repository, groups the higher-stage index
 * entries of matching paths by path and stage, and adds one conflicting node per path to a single
 * root. When useWorkspace is set, the working tree file replaces the stage that holds our version.
 */
package org.eclipse.egit.ui.internal.merge;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.graphics.Image;

/** Three-way merge of the conflicting files at the given locations. */
public class GitMergeEditorInput extends CompareEditorInput {

	private final boolean useWorkspace;

	private final IPath[] locations;

	/** Left is the working tree file when useWorkspace, else the version of HEAD. */
	public GitMergeEditorInput(boolean useWorkspace, IPath[] locations) {
		super(new CompareConfiguration());
		this.useWorkspace = useWorkspace;
		this.locations = locations;
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException {
		DiffNode root = new DiffNode(Differencer.NO_CHANGE);
		for (IPath location : locations) {
			File file = location.toFile();
			// Each location finds and opens its own repository, so locations in different
			// repositories each read their own index. The repository is closed once its entries
			// are read.
			try (Repository repo = new FileRepositoryBuilder().findGitDir(file)
					.build()) {
				// The location relative to the work tree, with backslashes turned into slashes to
				// match index path strings. The work tree root itself gives an empty prefix, which
				// matches every path.
				String prefix = repo.getWorkTree().toPath()
						.relativize(file.toPath()).toString().replace('\\', '/');
				// Maps each conflicting path to an array indexed by stage number. Slot 0 stays
				// empty, 1 holds the base, 2 ours and 3 theirs, and a stage the index lacks stays
				// null. The TreeMap also keeps the nodes in path order.
				Map<String, Content[]> stages = new TreeMap<>();
				DirCache index = repo.readDirCache();
				for (int i = 0; i < index.getEntryCount(); i++) {
					DirCacheEntry entry = index.getEntry(i);
					String path = entry.getPathString();
					// Stage 0 entries are merged files and are skipped. The prefix matches the
					// path itself or anything below it as a directory, for example src matches src
					// and src/a.txt but not srcx/a.txt.
					if (entry.getStage() > 0 && (prefix.isEmpty() || path.equals(prefix)
							|| path.startsWith(prefix + '/')))
						stages.computeIfAbsent(path, p -> new Content[4])[entry
								.getStage()] = new Content(path, repo.open(
										entry.getObjectId()).getBytes());
				}
				for (Map.Entry<String, Content[]> conflict : stages.entrySet()) {
					Content[] content = conflict.getValue();
					// Replaces stage 2 with the current bytes from the work tree, which after a
					// conflicted merge include the conflict markers. If the file is missing, an
					// IOException is thrown.
					if (useWorkspace)
						content[2] = new Content(conflict.getKey(),
								Files.readAllBytes(new File(repo.getWorkTree(),
										conflict.getKey()).toPath()));
					// The parent constructor attaches the node to root. The arguments are
					// ancestor, left and right, so left shows our side and right shows theirs.
					new DiffNode(root, Differencer.CONFLICTING, content[1],
							content[2], content[3]);
				}
			} catch (IOException e) {
				// A failure in any location aborts the whole preparation, and no partial root is
				// returned.
				throw new InvocationTargetException(e);
			}
		}
		return root;
	}

	/**
	 * One immutable stage of a file. The record accessor getName also serves as
	 * ITypedElement.getName, and each getContents call returns a fresh stream over the same bytes.
	 */
	private record Content(String getName, byte[] bytes)
			implements ITypedElement, IStreamContentAccessor {

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getType() {
			// Reporting the text type lets the compare framework choose a text viewer.
			return TEXT_TYPE;
		}

		@Override
		public InputStream getContents() {
			return new ByteArrayInputStream(bytes);
		}
	}
}
