/*
 * Assembles the service by hand from a ServiceModule. The builder must receive a non-null module
 * before build, and the component turns each of the module's seven provide factories into a
 * provider. The providers are handed to ServiceFactory, and the result is wrapped with
 * CachedProviders.provider. Every getService call reads from that one wrapped provider, so how
 * often a Service is created depends on CachedProviders. The component keeps no other state
 * besides these provider fields.
 */
package di.service;

import inject.CachedProviders;
import inject.Preconditions;
import inject.Provider;
import modules.ProvideAdapterFactory;
import modules.ProvideCacheFactory;
import modules.ProvideConverterFactory;
import modules.ProvideExecutorFactory;
import modules.ProvideGatewayFactory;
import modules.ProvideHeaderFactory;
import modules.ProvideInterceptorFactory;
import modules.ServiceModule;
import service.Service;
import service.ServiceFactory;

public abstract class DaggerServiceComponent {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ServiceModule module;

        private Builder() {
        }

        public Builder setModule(ServiceModule module) {
            // A null module is rejected here, at set time, rather than later inside build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ServiceComponent build() {
            // Fails when setModule was never called, so a component never exists without a module.
            Preconditions.checkBuilderRequirement(this.module, ServiceModule.class);
            return new ServiceComponentImpl(this.module);
        }
    }

    private static final class ServiceComponentImpl implements ServiceComponent {
        private final ServiceComponentImpl self = this;
        Provider cacheProvider;
        Provider gatewayProvider;
        Provider adapterProvider;
        Provider headerProvider;
        Provider interceptorProvider;
        Provider executorProvider;
        Provider converterProvider;
        Provider serviceProvider;

        ServiceComponentImpl(ServiceModule module) {
            this.initialize(module);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final ServiceModule module) {
            this.cacheProvider = ProvideCacheFactory.create(module);
            this.interceptorProvider = ProvideInterceptorFactory.create(module);
            this.headerProvider = ProvideHeaderFactory.create(module);
            this.converterProvider = ProvideConverterFactory.create(module);
            this.adapterProvider = ProvideAdapterFactory.create(module);
            this.executorProvider = ProvideExecutorFactory.create(module);
            // The gateway provider is stored in the field and also cast back to
            // ProvideGatewayFactory, because ServiceFactory.create takes it with that type. The
            // cast holds only while ProvideGatewayFactory.create returns that class.
            ProvideGatewayFactory gatewayFactory = (ProvideGatewayFactory) (this.gatewayProvider = ProvideGatewayFactory.create(module));
            this.serviceProvider = CachedProviders.provider(ServiceFactory.create(cacheProvider, interceptorProvider, headerProvider, converterProvider, adapterProvider, executorProvider, gatewayFactory));
        }

        @Override
        public Service getService() {
            // Unchecked cast: the provider is raw, so a wrong wiring would fail here with
            // ClassCastException, not at build time.
            return (Service) serviceProvider.get();
        }
    }
}
