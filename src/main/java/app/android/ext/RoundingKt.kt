package app.android.ext

import app.prefs.LocationPrefs
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Возвращает цену с заданным форматированием с указанной валютой и округлением.
 *
 * @param round - Кол-во десятичных знаков.
 * @param stripTrailingZeros - флаг, обрезающий лишние нули.
 * @return - отформатированная цена.
 */
fun Double.formatPriceWithCurrency(
    round: Int = LocationPrefs.instance.currencyRound,
    stripTrailingZeros: Boolean = true
): String {
    val s = LocationPrefs.instance
    // Every "p" is replaced before "c", so a "p" inside the inserted currency label is never
    // replaced.
    return s.costFormat
        .replace("p", this.formatDecimal(round, stripTrailingZeros))
        .replace("c", s.currencyLabel)
}

/**
 * Возвращает целое значение без дробной части в формате цены с валютой.
 * @return - отформатированное значение.
 */
fun Int.formatIntegerPrice(): String {
    val bonus = String.format("%d", this)
    val s = LocationPrefs.instance
    return s.costFormat
        .replace("p", bonus)
        .replace("c", s.currencyLabel)
}

/**
 * Округление значения до заданного кол-ва десятичных знаков.
 *
 * @param round - Кол-во десятичных знаков.
 */
fun Double.roundPrice(round: Int = LocationPrefs.instance.currencyRound): Double {
    // A round of 0 floors rather than rounds: 2.7 gives 2.0 and -2.3 gives -3.0.
    if (round == 0) return kotlin.math.floor(this)
    return roundToScale(round).toDouble()
}

fun Double.roundToScale(round: Int): BigDecimal {
        // The scale is capped at 2, so a round of 3 still gives two decimals. BigDecimal(double)
        // keeps the exact binary value, so HALF_EVEN acts only on exact ties: 0.125 becomes 0.12.
        val adjustedScale = if (round > 2) 2 else round
        return BigDecimal(this).setScale(adjustedScale, BigDecimal.ROUND_HALF_EVEN)
    }

/**
 * Преобразование числа с плавающей точкой в строку с десятичными значениями.
 *
 * @param round - Кол-во десятичных знаков.
 * @param stripTrailingZeros - флаг, обрезающий лишние нули.
 * @return - округленное число в виде строки, например 1.59.
 */
fun Double.formatDecimal(
    round: Int = LocationPrefs.instance.currencyRound,
    stripTrailingZeros: Boolean = true
): String = if (round == 0) {
    // A round of 0 truncates toward zero here: -2.9 gives "-2", whereas roundPrice gives -3.0.
    toInt().toString()
} else {
    val result = roundToScale(round)
    // Stripping turns 1.50 into "1.5". toPlainString keeps 20 as "20" instead of "2E+1".
    val finalResult = if (stripTrailingZeros) {
        result.stripTrailingZeros()
    } else result
    finalResult.toPlainString()
}

fun Double.isWhole(): Boolean {
    // Both gaps must be under 0.00001, so 3.000001 counts as whole but 2.999999 does not.
    // roundToInt throws for NaN.
    val withFloor = abs(floor(this) - this)
    val withRound = abs(roundToInt() - this)
    return withFloor < 0.00001f && withRound < 0.00001f
}

/**
 * Простое округление значения до target цифр после запятой.
 */
fun Double.roundDouble(round: Int = LocationPrefs.instance.currencyRoundDigits): Double {
    // The default digit count comes from currencyRoundDigits. The floor-at-0 and cap-at-2 rules of
    // roundPrice still apply.
    return this.roundPrice(round)
}

/**
 * Возвращает значение с другой единицей измерения.
 */
fun Double.formatWithUnit(): String {
    return "${this.formatDecimal()} ${LocationPrefs.instance.bonusSymbol}"
}

fun Double.isEqual(other: Double): Boolean {
    // This uses the same absolute tolerance of 0.00001, with the Float literal widened to Double.
    return abs(this - other) < 0.00001f
}

fun Double.isZero(): Boolean {
    return (abs(this) < 0.00001f)
}
