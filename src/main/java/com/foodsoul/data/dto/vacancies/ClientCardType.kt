package com.foodsoul.data.dto.vacancies

/** How the client card code is drawn on the card screen. */
enum class ClientCardType {
    QR_CODE,
    BARCODE,
}
