package org.eclipse.egit.ui.internal.synchronize;

/** Synchronizer that works on files. */
public class DefaultGitSynchronizer extends GitSynchronizer {
}
