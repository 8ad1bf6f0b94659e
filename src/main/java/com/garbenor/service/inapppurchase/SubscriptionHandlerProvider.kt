package com.garbenor.service.inapppurchase

import com.garbenor.migraineapp.controller.MainApplication
import di.DependencyInjection
import services.migraine.rest.client.marketplace.MarketplaceServiceClient

object SubscriptionHandlerProvider {

  private val marketplaceClientDelegate = DependencyInjection.inject(MarketplaceServiceClient::class.java)

  /**
   * Read from the injected delegate on every access.
   */
  private val marketplaceClient : MarketplaceServiceClient
    get() = marketplaceClientDelegate.value

  @JvmStatic
  val subscriptionHandler: SubscriptionHandler
    /**
     * Each read builds a new SubscriptionHandlerImpl, under a lock on this object, with the app's
     * context until a caller gives it its own.
     */
    @Synchronized get() = SubscriptionHandlerImpl(marketplaceClient, MainApplication.getAppContext())
}
