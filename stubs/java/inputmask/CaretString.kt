// Stands in for input-mask-android (RedMadRobot) CaretString, which is not served here.
package inputmask

/** A text and the caret position in it. */
data class CaretString(val string: String, val caretPosition: Int)
