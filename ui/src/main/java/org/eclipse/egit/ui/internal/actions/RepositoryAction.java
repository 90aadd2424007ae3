package org.eclipse.egit.ui.internal.actions;

/** An action on repositories. */
public class RepositoryAction {
}
