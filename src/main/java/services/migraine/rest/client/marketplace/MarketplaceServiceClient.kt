/*
 * Non-suspending contract for the marketplace. It covers creating products, editing products,
 * variants and their detail entries, reading products by category or id with a language for a
 * patient, and verifying a patient's purchases. Operations locate their target with ids ordered
 * product, then variant, then detail, next to a request parameter object. They return the changed
 * or fetched entity or response, and the two delete operations return a list of Long values.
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

interface MarketplaceServiceClient
{
    fun getProductsByCategory(category: String): ProductsAdminResponse
    fun getUserProductsByCategory(patientId: Long, category: String, language: String): ProductsUserResponse
    fun verifyPurchases(patientId: Long, verifyPurchasesParameters: VerifyPurchasesParameters): VerifyPurchasesResponse
    fun createProduct(productRequestParameters: CreateProductRequestParameters): Product
    // Takes UpdateProductRequestParameters, while updateBaseProduct below takes
    // ProductRequestParameters for the same product id. The two parameter types differ, so each
    // caller must pick the operation that matches the data it holds.
    fun updateProduct(updatedProduct: UpdateProductRequestParameters, productId: Long): Product
    fun updateBaseProduct(updatedProduct: ProductRequestParameters, productId: Long): Product
    fun addProductVariants(requestParameters: List<CreateProductVariantRequestParameters>, productId: Long): Product
    fun addProductDetails(detailsList: List<ProductBaseDetailRequestParameters>, productId: Long): Product
    // Returns only a list of Long values, not the updated Product, so a caller that needs the new
    // state must call getProduct afterwards.
    fun deleteProductDetails(productDetails: DeleteRequestParameters, productId: Long): List<Long>
    fun deleteProductVariantDetails(parameters: DeleteRequestParameters, productId: Long, productVariantId: Long): List<Long>
    fun updateProductDetail(detailToUpdate: ProductBaseDetailRequestParameters, productId: Long, productDetailId: Long): ProductDetail
    fun updateProductVariant(variantToUpdate: ProductVariantRequestParameters, productId: Long, productVariantId: Long): ProductVariant
    fun getProduct(productId: Long): Product
    fun getUserProduct(patientId: Long, productId: Long, language: String): ProductUserResponse
    // Attaches detail entries to one variant and returns that ProductVariant. addProductDetails
    // instead attaches them to the product and returns the whole Product.
    fun addProductVariantDetails(requestParameters: List<ProductBaseDetailRequestParameters>, productId: Long, productVariantId: Long): ProductVariant
    // Needs all three ids in order, and returns a VariantDetail where updateProductDetail returns
    // a ProductDetail.
    fun updateProductVariantDetail(updatedProductDetail: ProductBaseDetailRequestParameters, productId: Long, productVariantId: Long, productDetailID: Long): VariantDetail
}
