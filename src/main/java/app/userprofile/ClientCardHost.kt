package app.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.BaseFragment
import com.foodsoul.data.dto.vacancies.ClientCardType
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/**
 * The client card: the client's code, large, to show at the counter. The code is shown as text whatever
 * its [ClientCardType]: no QR or barcode library is served to this build.
 */
class ClientCardHost : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.client_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.clientCardToolbar)
        setToolbar(toolbar)
        toolbar.setTitle(R.string.hint_client_card)
        view.findViewById<TextView>(R.id.clientCardCode).text = requireArguments().getString(KEY_CODE)
    }

    companion object {
        private const val KEY_CODE = "code"

        fun newInstance(code: String?, @Suppress("UNUSED_PARAMETER") type: ClientCardType) = ClientCardHost().apply {
            arguments = Bundle().apply {
                putString(KEY_CODE, code)
            }
        }
    }
}
