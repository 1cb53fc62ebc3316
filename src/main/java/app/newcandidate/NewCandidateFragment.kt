/*
 * Shows a form for applying as a candidate to one vacancy, prefilled from the saved client
 * profile, and sends it with an avatar photo. The vacancy id arrives through the fragment
 * arguments in onCreate. onViewCreated then wires the listeners, builds the input rows and sets up
 * the photo picker, whose intents go to one of two activity-result launchers chosen by request
 * code. Spinner choices, the picked birthday and the avatar file are kept in fields, while text
 * values are read back from the input views only at submit time. Submit checks the id, the avatar
 * and field validation in that order, then builds the request and runs it through controller.
 */
package app.newcandidate

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import api.request.AddCandidateRequest
import base.InjectingFragment
import candidate.Education
import candidate.TextDataListItem
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.foodsoul.domain.exception.NoInternetException
import app.main.dialog.ErrorHandler
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import databinding.NewCandidateBinding
import app.ui.datetime.DateTimePicker
import di.AppComponent
import app.android.ext.ResourceUtils
import app.android.ext.createDialog
import app.android.ext.setGone
import app.android.ext.setVisible
import app.android.ext.showMessage
import app.android.ext.showResMessage
import app.form.TextFieldModel
import app.order.FieldValidator
import app.order.PhotoPickerHelper
import java.io.File
import java.util.Calendar
import java.util.Locale
import listing.OnItemClickListener
import listing.ViewType
import network.RequestBuilderImpl
import permission.permissionsBuilder
import app.prefs.UserPreferences
import ru.foodsoul.c7802.R
import app.time.CalendarProvider
import com.bumptech.glide.Glide
import app.geo.attachKeyboard
import app.ui.widget.InputFieldView
import app.ui.widget.InputCallbacks

/**
 * Implements InputCallbacks so that onConfirm and onCancel show and hide the progress overlay.
 */
class NewCandidateFragment : InjectingFragment(), InputCallbacks {

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: NewCandidateBinding? = null
    private val fieldValidator by lazy { FieldValidator() }

    private var vacancyId: String? = null
    /**
     * Set by either launcher callback when the picker returns a file, and cleared by the picker's
     * file callback; submit will not send while it is null.
     */
    private var avatarFile: File? = null

    /**
     * Birthday row taken from the title list, kept so that DateChangeAction can write the
     * formatted date into it.
     */
    private var birthdayInput: InputFieldView? = null
    private var inputList: TitleListView? = null
    /**
     * Filled from the title list in buildInputs and passed whole to the validator in submit.
     */
    private val inputViews: MutableMap<TextFieldModel, InputFieldView> = mutableMapOf()

    private var gender: Gender? = null
    /**
     * Holds the picker's date value, which is what gets sent, rather than the formatted text shown
     * in the field; it is sent as an empty string when unset.
     */
    private var dateOfBirth: String? = null
    private var education: Education? = null

    /**
     * The order of these arrays must match the spinner items, because the spinner listeners map a
     * position straight back to an index here.
     */
    private val genders = Gender.values()
    private val educations = Education.values()

    private val datePicker: DateTimePicker by lazy {
        // The latest selectable year is the current calendar year minus 11, so for calendar year Y
        // the picker stops at Y - 11. Being lazy, it reads context at first use.
        DateTimePicker(context).apply { maxYear = CalendarProvider.get()[Calendar.YEAR] - 11 }
    }

    private val datePickerDialog: AlertDialog by lazy {
        // Only the positive button copies the picker's date into the birthday field and
        // dateOfBirth; closing the dialog any other way leaves both unchanged.
        context.createDialog(view = datePicker, positiveAction = { DateChangeAction(this)() })
    }

    private var photoPicker: PhotoPickerHelper? = null

    // 146 and 147 are the request codes the photo picker hands to its intent launcher
    private val galleryLauncher: ActivityResultLauncher<Intent> =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            photoPicker?.onActivityResult(
                146, result.resultCode, result.data
            )?.let { photo ->
                this.avatarFile = photo
                // When the picker returns null, the current avatar stays as it was.
                updateAvatarView()
            }
        }
    /**
     * Mirrors the gallery launcher. Both are registered as property initializers, so registration
     * happens during construction, before the fragment is created, as registerForActivityResult
     * requires.
     */
    private val cameraLauncher: ActivityResultLauncher<Intent> =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            photoPicker?.onActivityResult(
                147, result.resultCode, result.data
            )?.let { photo ->
                this.avatarFile = photo
                updateAvatarView()
            }
        }

    companion object {
        /**
         * The key text differs from the constant's name; newInstance and onCreate both use this
         * constant, which keeps them in step.
         */
        const val KEY_VACANCY_ID = "KEY_CANDIDATE_ID"

        fun newInstance(vacancyId: String) = NewCandidateFragment().apply {
            arguments = Bundle().also { it.putString(KEY_VACANCY_ID, vacancyId) }
        }
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the fragment was built without newInstance; submit then leaves the
        // screen instead of sending.
        vacancyId = arguments?.getString(KEY_VACANCY_ID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = NewCandidateBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed views; any getBinding
        // call after this throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachKeyboard(this)

        // This also builds the input rows, so it needs the inflated binding.
        setupListeners()

        // инициализация выбора аватара
        photoPicker = PhotoPickerHelper(
            context,
            permissionsBuilder("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").build(),
            permissionsBuilder("android.permission.CAMERA").build()
        )
        // The file callback resets the avatar to the empty placeholder. The intent launcher maps
        // the picker's two request codes to the matching launcher; any other code is ignored.
        photoPicker?.run {
            setFileCallback {
                avatarFile = null
                updateAvatarView()
            }
            setIntentLauncher { intent, requestCode ->
                when (requestCode) {
                    146 -> launchIntent(intent, galleryLauncher)
                    147 -> launchIntent(intent, cameraLauncher)
                }
            }
        }
    }

    override fun onConfirm() {
        getBinding().newCandidateProgress.root.setVisible()
    }

    override fun onCancel() {
        getBinding().newCandidateProgress.root.setGone()
    }

    /**
     * checkNotNull throws IllegalStateException when called outside the view's lifetime.
     */
    private fun getBinding(): NewCandidateBinding = checkNotNull(binding)

    private fun setupSocialButtons() {
        // All four buttons start unselected each time the view is created, so a selection made
        // before the view was recreated is not kept.
        getBinding().newCandidateTelegram.setSocialSelected(false)
        getBinding().newCandidateWhatsapp.setSocialSelected(false)
        getBinding().newCandidateViber.setSocialSelected(false)
        getBinding().newCandidateFacebook.setSocialSelected(false)

        // Toggles selection: selected views are fully opaque and unselected ones drawn at 0.4
        // alpha. Submit reads isSelected for the request flags.
        val socialClick: (View) -> Unit = {
            it.setSocialSelected(!it.isSelected)
        }
        getBinding().newCandidateTelegram.setOnClickListener(socialClick)
        getBinding().newCandidateWhatsapp.setOnClickListener(socialClick)
        getBinding().newCandidateViber.setOnClickListener(socialClick)
        getBinding().newCandidateFacebook.setOnClickListener(socialClick)
    }

    private fun setupListeners() {
        getBinding().newCandidateToolbar.setNavigationClickListener(NavigationClickAction())
        getBinding().newCandidateAvatar.setOnClickListener { pickAvatar() }
        getBinding().newCandidateSend.setOnClickListener { submit() }

        buildInputs()
        setupSocialButtons()
    }

    private fun View.setSocialSelected(isSelected: Boolean) {
        this.isSelected = isSelected
        alpha = if (isSelected) 1f else 0.4f
    }

    private fun buildInputs() {
        // Clearing both the container and the map means a repeat call leaves no duplicate rows or
        // stale view references.
        getBinding().newCandidateFields.removeAllViews()
        inputViews.clear()

        val titleList = TitleListView(this@NewCandidateFragment.context).apply {
            // Rows in display order: name and phone prefilled from the saved client, birthday as a
            // click row, the gender and education spinners, then email and message.
            val models = listOf(
                TextDataListItem(TextDataModelName.CANDIDATE_NAME, UserPreferences.client?.name, ViewType.EDIT, true),
                TextDataListItem(TextDataModelName.CANDIDATE_PHONE, UserPreferences.client?.phone, ViewType.EDIT, true),
                // birthday
                UserPreferences.client?.dateOfBirth?.let { date ->
                    datePicker.setDate(date)
                    // A saved birthday is loaded into the picker first, so dateOfBirth takes the
                    // picker's own format and the dialog opens on that date.
                    dateOfBirth = datePicker.date
                    TextDataListItem(TextDataModelName.CANDIDATE_BIRTHDAY, datePicker.formatDateString(date), ViewType.CLICK, true)
                } ?: TextDataListItem(TextDataModelName.CANDIDATE_BIRTHDAY, datePicker.formatDateString(UserPreferences.client?.dateOfBirth), ViewType.CLICK, true),
                // spinner
                TextDataListItem(TextDataModelName.CANDIDATE_GENDER, null, ViewType.SPINNER, true),
                TextDataListItem(TextDataModelName.CANDIDATE_EDUCATION, null, ViewType.SPINNER, true),

                TextDataListItem(TextDataModelName.CANDIDATE_EMAIL, null, ViewType.EDIT, false),
                TextDataListItem(TextDataModelName.CANDIDATE_MESSAGE, null, ViewType.EDIT, false),
            )
            // Only the birthday row reacts to clicks, by opening the date dialog.
            setClickListener {
                when (it) {
                    TextDataModelName.CANDIDATE_BIRTHDAY -> datePickerDialog.show()
                    else -> Unit
                }
            }
            // Spinner labels come from the enum string resources in array order; any other row
            // gets null.
            setSpinnerItemsCreator { modelName ->
                when (modelName) {
                    TextDataModelName.CANDIDATE_GENDER -> genders.map { ResourceUtils.getString(it.hintRes) }
                    TextDataModelName.CANDIDATE_EDUCATION -> educations.map { ResourceUtils.getString(it.titleRes) }
                    else -> null
                }
            }
            setSpinnerListenerCreator { modelName ->
                when (modelName) {
                    // Selecting an item stores the enum at that position; for example, position 1
                    // in the education spinner stores educations[1].
                    TextDataModelName.CANDIDATE_GENDER -> OnItemClickListener { _, position -> gender = genders[position] }
                    TextDataModelName.CANDIDATE_EDUCATION -> OnItemClickListener { _, position -> education = educations[position] }
                    else -> null
                }
            }
            setData(null, models, getBinding().newCandidateFields)
        }
        getBinding().newCandidateFields.addView(titleList)


        // The saved gender is preselected by its index in Gender.values(); indexOf gives -1 when
        // it is not found, and that case is skipped.
        UserPreferences.client?.gender?.let { genderStatus ->
            val position = Gender.values().indexOf(genderStatus)
            if (position >= 0) {
                titleList.selectSpinnerItem(position, TextDataModelName.CANDIDATE_GENDER)
            }
        }
        // The first input whose model is the birthday row, or null when there is none.
        birthdayInput = titleList.getInputViews().filter { it.key.modelName == TextDataModelName.CANDIDATE_BIRTHDAY }.map { it.value }.firstOrNull()
        inputList = titleList
        inputViews.putAll(titleList.getInputViews())
    }

    private fun pickAvatar() {
        // Tells the picker whether an avatar already exists, for the source dialog it shows.
        photoPicker?.showImageSourceDialog(avatarFile != null)
    }

    private fun updateAvatarView() {
        // Switches between the add placeholder and the image; Glide loads the file, centre-crops
        // it and then crops it to a circle.
        if (avatarFile == null) {
            getBinding().newCandidateImageAdd.setVisible()
            getBinding().newCandidateImage.setGone()
        } else {
            getBinding().newCandidateImageAdd.setGone()
            getBinding().newCandidateImage.setVisible()

            Glide.with(this).load(this.avatarFile).centerCrop().circleCrop().into(getBinding().newCandidateImage)
        }
    }

    /**
     * Each check that fails stops the send. A missing vacancy id closes the screen, a missing
     * avatar shows a message, and then validateAll gives either an error message or null.
     */
    private fun submit() {
        val id = vacancyId
        if (id.isNullOrEmpty()) {
            ResourceUtils.router().exit()
            return
        }
        val avatar = avatarFile
        if (avatar == null) {
            showResMessage(R.string.new_candidate_error_avatar, onClose = AvatarErrorAction())
            return
        }

        fieldValidator.validateAll(inputViews, null)?.let {
            // Некорректно заполнены данные!
            this.showMessage(it, onClose = ValidationErrorAction())
            return
        }

        val name = this.getFieldValue(TextDataModelName.CANDIDATE_NAME)
        val phone = this.getFieldValue(TextDataModelName.CANDIDATE_PHONE)
        val dob = dateOfBirth ?: ""
        // If no gender or education was chosen, the method returns here and sends no request.
        val gender = gender ?: return
        val educationType = education ?: return
        val email = this.getFieldValue(TextDataModelName.CANDIDATE_EMAIL)
        val message = this.getFieldValue(TextDataModelName.CANDIDATE_MESSAGE)

        val telegram = getBinding().newCandidateTelegram.isSelected
        val whatsApp = getBinding().newCandidateWhatsapp.isSelected
        val viber = getBinding().newCandidateViber.isSelected
        val facebook = getBinding().newCandidateFacebook.isSelected

        val request = AddCandidateRequest(
            id,
            avatar,
            name,
            phone,
            dob,
            gender.name.lowercase(Locale.US),
            educationType.name.lowercase(Locale.US),
            email,
            message,
            telegram,
            whatsApp,
            viber,
            facebook
        )

        val builder = RequestBuilderImpl<NewCandidateResponse>()
        // Ties the callbacks to this fragment's lifecycle.
        builder.bindLifecycle(this)
        // A NoInternetException gets the generic loading error message; every other error goes to
        // ErrorHandler.
        builder.onError {
            if (it is NoInternetException) {
                this.showMessage(
                    ResourceUtils.getString(R.string.error_loading),
                    onClose = NoInternetAction()
                )
            } else {
                ErrorHandler().handleError(it)
            }
        }
        builder.onSuccess {
            // The confirmation shows only when isError() is false; closing it leaves the screen
            // through SendSuccessAction.
            if (!it.isError()) {
                this.showMessage(
                    ResourceUtils.getString(R.string.new_candidate_send),
                    onClose = SendSuccessAction()
                )
            }
        }

        controller.execute(request, builder)
    }

    /**
     * Reads from inputList's views rather than the inputViews map, and gives an empty string when
     * the list, the row or its value is missing.
     */
    private fun getFieldValue(modelName: TextDataModelName): String =
        inputList?.getViews()?.entries?.firstOrNull { it.key.modelName == modelName }?.value?.getValue() ?: ""

    private class NavigationClickAction : () -> Unit {
        override fun invoke() {
            ResourceUtils.router().exit()
        }
    }

    private class AvatarErrorAction : () -> Unit {
        override fun invoke() {
        }
    }

    private class ValidationErrorAction : () -> Unit {
        override fun invoke() {
        }
    }

    private class NoInternetAction : () -> Unit {
        override fun invoke() {
        }
    }

    private class SendSuccessAction : () -> Unit {
        override fun invoke() {
            ResourceUtils.router().exit()
        }
    }

    /**
     * Holds the fragment so it can reach its private picker, birthday row and dateOfBirth; the
     * dialog's positive button calls it.
     */
    private class DateChangeAction(
        private val fragment: NewCandidateFragment
    ) : () -> Unit {

        override fun invoke() {
            fragment.run {
                // The field shows formattedDate while dateOfBirth keeps date, so the shown text
                // and the sent value can be in different formats.
                val formattedDate = datePicker.formattedDate
                birthdayInput?.setText(formattedDate)
                dateOfBirth = datePicker.date
            }
        }
    }
}
