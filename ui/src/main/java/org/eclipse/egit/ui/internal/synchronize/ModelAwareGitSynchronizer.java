package org.eclipse.egit.ui.internal.synchronize;

/** Synchronizer that works on logical models. */
public class ModelAwareGitSynchronizer extends GitSynchronizer {
}
