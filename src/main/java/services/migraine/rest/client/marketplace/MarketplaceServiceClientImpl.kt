/*
 * Adapts MarketplaceServiceRestAPI to the MarketplaceServiceClient interface. Every override
 * passes its arguments, in the same order, to the same-named method on the injected service inside
 * a lambda given to RestAPIUtils.unwrapBlocking, and returns what that helper yields as the
 * declared type. The class keeps no state beyond the service reference and adds no checks, so
 * validation, error handling and turning the service result into the return value are left to the
 * service and unwrapBlocking. Calls are independent and need no particular order.
 */
package services.migraine.rest.client.marketplace

import services.migraine.marketPlace.Product
import services.migraine.marketPlace.ProductDetail
import services.migraine.marketPlace.ProductVariant
import services.migraine.marketPlace.VariantDetail
import services.migraine.marketPlace.parameters.CreateProductRequestParameters
import services.migraine.marketPlace.parameters.CreateProductVariantRequestParameters
import services.migraine.marketPlace.parameters.DeleteRequestParameters
import services.migraine.marketPlace.parameters.ProductBaseDetailRequestParameters
import services.migraine.marketPlace.parameters.ProductRequestParameters
import services.migraine.marketPlace.parameters.ProductVariantRequestParameters
import services.migraine.marketPlace.parameters.UpdateProductRequestParameters
import services.migraine.marketPlace.parameters.VerifyPurchasesParameters
import services.migraine.marketPlace.parameters.VerifyPurchasesResponse
import services.migraine.marketPlace.response.ProductUserResponse
import services.migraine.marketPlace.response.ProductsAdminResponse
import services.migraine.marketPlace.response.ProductsUserResponse
import services.migraine.rest.client.RestAPIUtils

class MarketplaceServiceClientImpl(
    private val service : MarketplaceServiceRestAPI
): MarketplaceServiceClient {
    /**
     * The detail list goes through untouched, so an empty list reaches the service as is; the
     * caller gets back the whole Product rather than just the added details.
     */
    override fun addProductDetails(parameters: List<ProductBaseDetailRequestParameters>, productId: Long): Product = RestAPIUtils.unwrapBlocking {
        service.addProductDetails(parameters, productId)
    }

    /**
     * Here productId and variantId are both Long, so swapping them at the call site still
     * compiles; the order must match the service method's signature.
     */
    override fun addProductVariantDetails(
        parameters: List<ProductBaseDetailRequestParameters>,
        productId: Long,
        variantId: Long
    ): ProductVariant = RestAPIUtils.unwrapBlocking {
        service.addProductVariantDetails(parameters, productId, variantId)
    }

    override fun addProductVariants(parameters: List<CreateProductVariantRequestParameters>, productId: Long): Product = RestAPIUtils.unwrapBlocking {
        service.addProductVariants(parameters, productId)
    }

    override fun createProduct(parameters: CreateProductRequestParameters): Product = RestAPIUtils.unwrapBlocking {
        service.createProduct(parameters)
    }

    /**
     * The service's List<Long> is returned unchanged; nothing here compares it with what
     * parameters asked to delete.
     */
    override fun deleteProductDetails(parameters: DeleteRequestParameters, productId: Long): List<Long> = RestAPIUtils.unwrapBlocking {
        service.deleteProductDetails(parameters, productId)
    }

    override fun deleteProductVariantDetails(
        parameters: DeleteRequestParameters,
        productId: Long,
        variantId: Long
    ): List<Long> = RestAPIUtils.unwrapBlocking {
        service.deleteProductVariantDetails(parameters, productId, variantId)
    }

    /**
     * Unlike getUserProduct, this lookup takes no patientId or lang and returns the plain Product.
     */
    override fun getProduct(productId: Long): Product = RestAPIUtils.unwrapBlocking {
        service.getProduct(productId)
    }

    /**
     * category is forwarded as given, with no trimming or empty-string check.
     */
    override fun getProductsByCategory(category: String): ProductsAdminResponse = RestAPIUtils.unwrapBlocking {
        service.getProductsByCategory(category)
    }

    /**
     * patientId and lang shape the response type, ProductUserResponse rather than Product; lang is
     * passed without validation.
     */
    override fun getUserProduct(patientId: Long, productId: Long, lang: String): ProductUserResponse = RestAPIUtils.unwrapBlocking {
        service.getUserProduct(patientId, productId, lang)
    }

    override fun getUserProductsByCategory(patientId: Long, category: String, lang: String): ProductsUserResponse = RestAPIUtils.unwrapBlocking {
        service.getUserProductsByCategory(patientId, category, lang)
    }

    /**
     * The two update methods differ only in parameter type, ProductRequestParameters here and
     * UpdateProductRequestParameters below, and each routes to its own service call.
     */
    override fun updateBaseProduct(parameters: ProductRequestParameters, productId: Long): Product = RestAPIUtils.unwrapBlocking {
        service.updateBaseProduct(parameters, productId)
    }

    override fun updateProduct(parameters: UpdateProductRequestParameters, productId: Long): Product = RestAPIUtils.unwrapBlocking {
        service.updateProduct(parameters, productId)
    }

    override fun updateProductDetail(
        parameters: ProductBaseDetailRequestParameters,
        productId: Long,
        detailId: Long
    ): ProductDetail = RestAPIUtils.unwrapBlocking {
        service.updateProductDetail(parameters, productId, detailId)
    }

    override fun updateProductVariant(
        parameters: ProductVariantRequestParameters,
        productId: Long,
        variantId: Long
    ): ProductVariant = RestAPIUtils.unwrapBlocking {
        service.updateProductVariant(parameters, productId, variantId)
    }

    /**
     * Three Long ids follow parameters in the order productId, variantId, detailId; any reordering
     * still type-checks, so it must mirror the service signature.
     */
    override fun updateProductVariantDetail(
        parameters: ProductBaseDetailRequestParameters,
        productId: Long,
        variantId: Long,
        detailId: Long
    ): VariantDetail = RestAPIUtils.unwrapBlocking {
        service.updateProductVariantDetail(parameters, productId, variantId, detailId)
    }

    /**
     * patientId comes before parameters here, the reverse of the other methods, and both reach the
     * service in that order.
     */
    override fun verifyPurchases(
        patientId: Long,
        parameters: VerifyPurchasesParameters
    ): VerifyPurchasesResponse = RestAPIUtils.unwrapBlocking {
        service.verifyPurchases(patientId, parameters)
    }
}
