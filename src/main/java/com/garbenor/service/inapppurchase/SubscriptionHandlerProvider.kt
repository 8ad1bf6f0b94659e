package com.garbenor.service.inapppurchase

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
     * Each read builds a new SubscriptionHandlerImpl, under a lock on this object.
     */
    @Synchronized get() = SubscriptionHandlerImpl(marketplaceClient)
}
