/*
 * Shows the client's code as text and, when it is not empty, as a QR code or a CODE_128 barcode
 * image drawn with ZXing. newInstance puts the code and the type into the arguments. onViewCreated
 * reads them back, sets up the toolbar and passes the code to drawCode. drawCode encodes the code
 * into a bit matrix and turns each cell into a black or white pixel. The type is read back with a
 * plain cast, so it must be in the arguments whenever the code is not empty.
 */
package app.userprofile

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import base.BaseFragment
import com.foodsoul.data.dto.vacancies.ClientCardType
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import ru.foodsoul.c7802.R

/** The client card: the client's code, drawn as a QR code or a barcode as its [ClientCardType] says, to show at the counter. */
class ClientCardHost : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.client_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.clientCardToolbar)
        setToolbar(toolbar)
        toolbar.setTitle(R.string.hint_client_card)
        // A missing code becomes an empty string, which shows empty text and skips the image.
        val code = requireArguments().getString(KEY_CODE).orEmpty()
        view.findViewById<TextView>(R.id.clientCardCode).text = code
        if (code.isNotEmpty()) {
            view.findViewById<ImageView>(R.id.clientCardImage).setImageBitmap(drawCode(code, requireArguments().getSerializable(KEY_TYPE) as ClientCardType))
        }
    }

    private fun drawCode(code: String, type: ClientCardType): Bitmap {
        // A QR code is requested as a 600 by 600 square, and a barcode as a 600 by 200 strip, a
        // third as tall.
        val matrix = if (type == ClientCardType.QR_CODE) {
            MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, CODE_WIDTH, CODE_WIDTH)
        } else {
            MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, CODE_WIDTH, CODE_WIDTH / 3)
        }
        // Pixels are filled row by row. Index i is column i % width and row i / width, so with
        // width 600, i = 1205 is column 5 of row 2. Set cells become black.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val KEY_CODE = "code"
        private const val KEY_TYPE = "type"
        private const val CODE_WIDTH = 600

        /**
         * A null code is stored as null and read back as an empty string by orEmpty.
         */
        fun newInstance(code: String?, type: ClientCardType) = ClientCardHost().apply {
            arguments = Bundle().apply {
                putString(KEY_CODE, code)
                putSerializable(KEY_TYPE, type)
            }
        }
    }
}
