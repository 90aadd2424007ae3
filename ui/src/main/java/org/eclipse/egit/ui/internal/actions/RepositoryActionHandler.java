package org.eclipse.egit.ui.internal.actions;

import org.eclipse.core.commands.AbstractHandler;

/** A handler of an action on repositories. */
public abstract class RepositoryActionHandler extends AbstractHandler {
}
