package org.eclipse.egit.ui.internal.synchronize;

/** Synchronizes a repository with the synchronize view. */
public abstract class GitSynchronizer {
}
