/*
 * Holds a single Subscription, null after the no-argument constructor until setSubscription is
 * called.
 */
package requests;

import services.notification.Subscription;

/** Body of the notification subscription calls. */
public class SubscriptionRequest {
    private Subscription subscription;

    public SubscriptionRequest() {
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
