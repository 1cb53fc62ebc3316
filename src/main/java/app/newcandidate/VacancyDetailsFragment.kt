/*
 * Shows one vacancy. Its id comes from the fragment arguments and is read in onCreate. After the
 * view is created, the fragment fetches the vacancy through the injected repository and renders
 * it. On success it shows or hides the image and hands the card to VacancyCardRenderer. A missing
 * connection shows an error dialog, and other errors go to ErrorHandler. The image URL is kept so
 * the image can be resized and reloaded on a configuration change. The input callbacks swap the
 * container for a progress view and back, and the link button opens the new-candidate screen for
 * the same vacancy.
 */
package app.newcandidate

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.android.ext.ResourceUtils
import app.android.ext.setGone
import app.android.ext.setHeightToScreenRatio
import app.android.ext.setVisible
import app.android.ext.showErrorDialog
import app.main.dialog.ErrorHandler
import base.InjectingFragment
import app.databinding.VacancyDetailsBinding
import di.AppComponent
import app.navigation.Screens
import network.RequestBuilderImpl
import app.ui.vacancy.VacancyCardRenderer
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.domain.exception.NoInternetException
import dialog.addCloseButton
import javax.inject.Inject
import ru.foodsoul.c7802.R
import vacancies.VacancyRepository

class VacancyDetailsFragment : InjectingFragment(), InputCallbacks {

    companion object Factory {
        /**
         * The id is stored under the key that onCreate reads. A fragment created without this
         * factory has no id and exits when it tries to load.
         */
        fun newInstance(id: String): VacancyDetailsFragment {
            val fragment = VacancyDetailsFragment()

            fragment.arguments = Bundle().apply {
                putString("KEY_VACANCY_ID", id)
            }

            return fragment
        }
    }

    private val cardRenderer: VacancyCardRenderer by lazy { VacancyCardRenderer() }

    @Inject
    lateinit var vacancyRepository: VacancyRepository

    /**
     * Valid only between onCreateView and onDestroy; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var _binding: VacancyDetailsBinding? = null

    private var vacancyId :String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vacancyId = arguments?.getString("KEY_VACANCY_ID")
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = VacancyDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()

        loadVacancy()
    }

    /**
     * Nothing happens here until a vacancy with an image URL has loaded.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateImage()
    }

    override fun onConfirm() {
        // Shows the progress view and hides the details container; onCancel reverses this.
        binding.vacancyDetailsProgress.root.setVisible()
        binding.vacancyDetailsContainer.setGone()
    }

    override fun onCancel() {
        binding.vacancyDetailsProgress.root.setGone()
        binding.vacancyDetailsContainer.setVisible()
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private var imageUrl: String? = null

    private fun setupListeners() {
        binding.vacancyDetailsToolbar.setNavigationClickListener {
            ResourceUtils.getRouter().exit()
        }
        binding.vacancyDetailsLink.setOnClickListener { openVacancyLink(it) }
    }


    /**
     * The load is posted to the image view, so it runs after the height change made by
     * setHeightToScreenRatio.
     */
    private fun updateImage() {
        if (imageUrl == null) return

        binding.vacancyDetailsImage.setHeightToScreenRatio()

        binding.vacancyDetailsImage.post {
            loadImage()
        }
    }

    /**
     * A missing or empty id closes the screen instead of sending a request.
     */
    private fun loadVacancy() {
        if (vacancyId.isNullOrEmpty()) {
            ResourceUtils.getRouter().exit()
            return
        }

        // Success and error handlers are registered on the builder before it is passed to the
        // repository.
        val builder = RequestBuilderImpl<Vacancy>()
        builder.attach(this)
        builder.onSuccess(::initVacancy)
        builder.onError { error ->
            when (error) {
                is NoInternetException -> {
                    showErrorDialog(
                        title = ResourceUtils.getString(R.string.error_loading)
                    ) {
                        // The dialog gets only a close button, with an empty action.
                        addCloseButton { }
                    }
                }
                else -> ErrorHandler().handleError(error)
            }
        }
        vacancyRepository.getVacancyById(vacancyId!!, builder)
    }

    private fun initVacancy(vacancy: Vacancy?) {
        // A null vacancy leaves the screen unchanged.
        vacancy ?: return

        imageUrl = vacancy.imageFull

        // Both a null and an empty image URL hide the image view.
        if (vacancy.imageFull.isNullOrEmpty()) {
            binding.vacancyDetailsImage.setGone()

        } else {
            binding.vacancyDetailsImage.setVisible()
            updateImage()
        }

        cardRenderer.render(vacancy, binding.vacancyDetailsContainer)
    }
    private fun openVacancyLink(view: View) {
        vacancyId ?: return

        // Navigates with withClear false.
        ResourceUtils.getRouter().navigateTo(Screens.newCandidate(vacancyId!!), withClear = false)
    }



    /**
     * Loads the stored URL with animation, centre crop and caching enabled.
     */
    private fun loadImage() {
        binding.vacancyDetailsImage.load(
            imageUrl,
            animated = true,
            scaleType = ImageView.ScaleType.CENTER_CROP,
            useCache = true
        )
    }

}
