/*
 * Maps each marketplace operation to a version 35 HTTP route as a Retrofit suspend function, with
 * each payload wrapped in ApiResult. Only createProduct and verifyPurchases use POST, and the
 * reads use GET. Every other operation uses PUT, including those that add or delete variants and
 * details, and those carry their lists or DeleteRequestParameters in the request body.
 * Patient-facing reads put the patient id in the path and the language in a lang query parameter.
 */
package services.migraine.rest.client.marketplace

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import services.common.ApiResult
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

interface MarketplaceServiceRestAPI
{
    // The patient id fills the path, and the purchases to check travel in the body.
    @POST("/v35/patients/{patientId}/playStore/verifyProducts")
    suspend fun verifyPurchases(
        @Path("patientId") patientId: Long,
        @Body verifyPurchasesRequest: VerifyPurchasesParameters
    ): ApiResult<VerifyPurchasesResponse>

    // The body parameter is declared before the path id. Retrofit binds by annotation, not
    // position, but Kotlin callers must still pass arguments in this declared order.
    @PUT("/v35/marketplace/products/{productId}")
    suspend fun updateProduct(
        @Body updatedProduct: UpdateProductRequestParameters,
        @Path("productId")productId: Long
    ): ApiResult<Product>

    // Same shape as updateProduct but on the products/base route with a different body type, so
    // swapping the two would send the wrong body to the wrong route.
    @PUT("/v35/marketplace/products/base/{productId}")
    suspend fun updateBaseProduct(
        @Body updatedProduct: ProductRequestParameters,
        @Path("productId")productId: Long
    ): ApiResult<Product>

    // The Kotlin parameter productVariantId fills the variantId placeholder, so renaming one side
    // needs the annotation kept in step.
    @PUT("/v35/marketplace/products/{productId}/variant/{variantId}")
    suspend fun updateProductVariant(
        @Body variantToUpdate: ProductVariantRequestParameters,
        @Path("productId")productId: Long,
        @Path("variantId")productVariantId: Long
    ): ApiResult<ProductVariant>

    @PUT("/v35/marketplace/products/{productId}/productDetail/{detailId}")
    suspend fun updateProductDetail(
        @Body detailToUpdate: ProductBaseDetailRequestParameters,
        @Path("productId")productId: Long,
        @Path("detailId")productDetailId: Long
    ): ApiResult<ProductDetail>

    // Additions go through PUT on the product route, sending the whole list in one request and
    // receiving the full Product back.
    @PUT("/v35/marketplace/products/{productId}/addProductVariants")
    suspend fun addProductVariants(
        @Body requestParameters: List<CreateProductVariantRequestParameters>,
        @Path("productId") productId: Long
    ): ApiResult<Product>

    @PUT("/v35/marketplace/products/{productId}/addProductDetails")
    suspend fun addProductDetails(
        @Body detailsList: List<ProductBaseDetailRequestParameters>,
        @Path("productId") productId: Long
    ): ApiResult<Product>

    // Deletion uses PUT with DeleteRequestParameters in the body instead of an HTTP DELETE, and
    // the reply is a list of Long values.
    @PUT("/v35/marketplace/products/{productId}/deleteProductDetails")
    suspend fun deleteProductDetails(
        @Body productDetails: DeleteRequestParameters,
        @Path("productId") productId: Long
    ): ApiResult<List<Long>>

    @PUT("/v35/marketplace/products/{productId}/variant/{variantId}/addProductVariantDetails")
    suspend fun addProductVariantDetails(
        @Body requestParameters: List<ProductBaseDetailRequestParameters>,
        @Path("productId") productId: Long,
        @Path("variantId") productVariantId: Long
    ): ApiResult<ProductVariant>

    // Same pattern as deleteProductDetails, but scoped to one variant through both path ids.
    @PUT("/v35/marketplace/products/{productId}/variant/{variantId}/deleteProductVariantDetails")
    suspend fun deleteProductVariantDetails(
        @Body productDetails: DeleteRequestParameters,
        @Path("productId") productId: Long,
        @Path("variantId") productVariantId: Long
    ): ApiResult<List<Long>>

    // All three placeholders must be filled, and detailId is resolved under the variant route
    // rather than the product's productDetail route.
    @PUT("/v35/marketplace/products/{productId}/variant/{variantId}/variantDetail/{detailId}")
    suspend fun updateProductVariantDetail(
        @Body updatedProductDetail: ProductBaseDetailRequestParameters,
        @Path("productId") productId: Long,
        @Path("variantId") productVariantId: Long,
        @Path("detailId") productDetailID: Long
    ): ApiResult<VariantDetail>

    @GET("/v35/marketplace/products/{productId}")
    suspend fun getProduct(
        @Path("productId")productId: Long
    ): ApiResult<Product>

    // With patient 7, product 3 and language "en", the request goes to
    // /v35/patients/7/marketplace/products/3?lang=en.
    @GET("/v35/patients/{patientId}/marketplace/products/{productId}")
    suspend fun getUserProduct(
        @Path("patientId") patientId: Long,
        @Path("productId") productId: Long,
        @Query("lang")language: String
    ): ApiResult<ProductUserResponse>

    // Retrofit URL-encodes the category string before placing it in the path segment, and this
    // read takes no patient or language.
    @GET("/v35/marketplace/products/category/{category}")
    suspend fun getProductsByCategory(
        @Path("category") category: String
    ): ApiResult<ProductsAdminResponse>

    @GET("/v35/patients/{patientId}/marketplace/products/category/{category}")
    suspend fun getUserProductsByCategory(
        @Path("patientId") patientId: Long,
        @Path("category") category: String,
        @Query("lang") language: String
    ): ApiResult<ProductsUserResponse>

    // Creation posts to the collection route with no id in the path, so the product's id is known
    // only from the returned Product.
    @POST("/v35/marketplace/products")
    suspend fun createProduct(
        @Body productRequestParameters: CreateProductRequestParameters
    ): ApiResult<Product>
}
