/*
 * Handles each breadcrumb event by ignoring its contents and writing one fixed message through the
 * Crashlytics logger.
 */
package app.breadcrumbs;

import com.google.firebase.crashlytics.internal.Logger;

public class BreadcrumbHandler implements BreadcrumbEventHandler {
	@Override
	public void onBreadcrumbEvent(BreadcrumbEvent breadcrumbEvent) {
		Logger.getLogger().b("Could not register handler for breadcrumbs events.");
	}
}
