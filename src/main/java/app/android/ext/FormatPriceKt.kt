package app.android.ext

/** The price with the country's currency format and rounding (see [formatPriceWithCurrency]). */
fun Double.formatPrice(): String = formatPriceWithCurrency()

@JvmName("formatPriceOf")
fun formatPrice(price: Double): String = price.formatPrice()
