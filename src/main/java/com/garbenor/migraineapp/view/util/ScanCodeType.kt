package com.garbenor.migraineapp.view.util

/**
 * Which codes the barcode scanner screen asks for; it picks its title and hint from this.
 */
enum class ScanCodeType {
    BARCODE, QR_CODE, BARCODE_QR_CODE
}
