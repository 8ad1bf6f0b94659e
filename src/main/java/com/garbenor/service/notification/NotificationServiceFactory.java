/*
 * Builds and caches NotificationService instances per NotificationServiceConfig. On a cache miss
 * it reads the service URL and the response interceptor URL from a properties file on the
 * classpath and constructs an ExtendedNotificationServiceImpl with them. Later calls with an equal
 * config return that same instance.
 */
package com.garbenor.service.notification;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NotificationServiceFactory {

    private static final Map<NotificationServiceConfig, NotificationService> _INSTANCE_MAP = new HashMap<NotificationServiceConfig, NotificationService>();

    private static final String NOTIFICATION_SERVICE_PROPERTIES = "/com/garbenor/service/notification/NotificationServiceImpl.properties";

    private static final String MESSAGES_NOTIFICATION_SERVICE_ENDPOINT = "NotificationService.url";

    private static final String RESPONSE_INTERCEPTOR_SERVICE_URL = "ResponseInterceptor.url";

    public static NotificationService getNotificationService(NotificationServiceConfig notificationServiceConfig) {
        NotificationService notificationService = _INSTANCE_MAP.get(notificationServiceConfig);
        // The properties file is read on every miss, not once. An IOException while loading it is
        // rethrown unchecked and nothing is cached, so the next call tries again.
        if (notificationService == null) {
            try {
                Properties properties = getProperties();
                String nUrl = properties.getProperty(MESSAGES_NOTIFICATION_SERVICE_ENDPOINT);
                String responseInterceptorUrl = properties.getProperty(RESPONSE_INTERCEPTOR_SERVICE_URL);
                notificationService = new ExtendedNotificationServiceImpl(notificationServiceConfig, nUrl, responseInterceptorUrl);
                _INSTANCE_MAP.put(notificationServiceConfig, notificationService);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return notificationService;
    }

    /**
     * The resource path starts with a slash, so it is resolved from the classpath root rather than
     * relative to this class's package.
     */
    private static Properties getProperties() throws IOException {
        Properties properties = new Properties();
        InputStream in = NotificationServiceFactory.class.getResourceAsStream(NOTIFICATION_SERVICE_PROPERTIES);
        properties.load(in);
        in.close();
        return properties;
    }
}
