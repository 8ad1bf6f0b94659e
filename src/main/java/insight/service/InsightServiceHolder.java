/*
 * Lazily creates one shared InsightServiceImpl on first request, using the no-argument
 * constructor.
 */
package insight.service;

public abstract class InsightServiceHolder {
    private static InsightService insightCardService;

    public static InsightService getInsightCardService() {
        if (insightCardService == null) {
            synchronized (InsightServiceHolder.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (insightCardService == null) {
                    insightCardService = new InsightServiceImpl();
                }
            }
        }

        return insightCardService;
    }
}
