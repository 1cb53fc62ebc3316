package app.android.ext

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.feedback3.CurrentItemSetter
import app.geo.ShapeFactory
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.DialogModel
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import dialog.DialogList
import dialog.DialogList.DialogWidth
import dialog.addButtonRes
import dialog.addOkButton
import base.InjectingFragment
import ru.foodsoul.c7802.R

/**
 * Установка размера диалога в зависимости от его типа.
 * @param type - тип диалога.
 * @param view - контейнер диалога.
 */
private fun setDialogWidth(type: DialogWidth, view: View) {
    // Small dialogs use a fixed width. Otherwise the width is the screen width minus spacing_big
    // on each side, so with a 1080 px screen and 24 px spacing it is 1032 px.
    val width: Int = if (type == DialogWidth.WIDTH_SMALL) {
        ResourceUtils.getDimenPixels(R.dimen.dialog_width)
    } else {
        view.context.getScreenWidthPx() - ResourceUtils.getDimenPixels(R.dimen.spacing_big) * 2
    }
    view.setWidth(width)
}

/**
 * Добавление в контейнер кнопок из списка. Вернуть высоту всех кнопок, включая отступы.
 * @param container - контейнер, куда добавлять кнопки.
 * @param items - список кнопок.
 * @param standardButtonAction - действие, определенное по умолчанию.
 * @return - высота всех добавленных на диалог кнопок.
 */
fun addDialogButtons(
    container: ViewGroup,
    items: List<DialogModel>,
    standardButtonAction: () -> Unit
): Int {
    // With an empty list lastIndex is -1, the loop never runs and the returned height is 0.
    val lastIndex = items.size - 1
    val buttonHeight = ResourceUtils.getDimenPixels(R.dimen.dialog_button_height)
    val marginBottom = ResourceUtils.getDimenPixels(R.dimen.dialog_button_margin_bottom)
    var containerHeight = 0

    // The total is n * buttonHeight + (n - 1) * marginBottom. For 3 buttons of 48 px with an 8 px
    // margin that is 3 * 48 + 2 * 8 = 160.
    items.forEachIndexed { i, item ->
        // Нужно для вычисления высоты всех кнопок диалога.
        val moreItems = (i != lastIndex)
        addDialogButton(container, item, !moreItems, standardButtonAction)
        containerHeight += buttonHeight
        // В случае, если есть еще кнопки, добавляется отступ к списку кнопок.
        if (moreItems) containerHeight += marginBottom
    }

    return containerHeight
}

/**
 * Добавление в контейнер одной кнопки.
 * @param container - контейнер, куда добавлять кнопку.
 * @param dialogModel - модель с параметрами кнопки.
 * @param lastButton - флаг последней кнопки.
 * @param standardButtonAction - действие, определенная по умолчанию.
 */
private fun addDialogButton(
    container: ViewGroup,
    dialogModel: DialogModel,
    lastButton: Boolean,
    standardButtonAction: () -> Unit
) {
    val button = LayoutInflater.from(container.context)
        .inflate(R.layout.custom_dialog_button, container, false) as Button
    button.text = dialogModel.title
    button.tag = dialogModel.tag
    button.setOnClickListener {
        onDialogButtonClick(dialogModel, standardButtonAction, it)
    }

    // The last button's bottom margin is cleared so that the real layout matches the height
    // computed above, which leaves out its margin.
    if (lastButton) {
        button.layoutParams?.let {
            if (it is ViewGroup.MarginLayoutParams) it.bottomMargin = 0
        }
    }

    container.addView(button)
}

/**
 * Обработчие нажатия на кнопку диалога - выполнение действия и закрытие диалога,
 * если оно предусмотрено.
 * @param dialogModel - модель кнопки диалога.
 * @param standardButtonAction - действие, определенное по умолчанию.
 * @param view - нажатая кнопка.
 */
private fun onDialogButtonClick(
    dialogModel: DialogModel,
    standardButtonAction: () -> Unit,
    view: View
) {
    // The button's own listener runs first. The dialog is closed afterwards only when
    // dismissDialog is set.
    dialogModel.clickListener?.invoke()
    if (dialogModel.dismissDialog) standardButtonAction.invoke()
}

/**
 * Ключи диалогов, показанных в данный момент.
 */
private val shownDialogKeys = mutableListOf<Int>()

// Ключ диалога для исключения повторного показа.
private fun dialogKey(title: String?, message: String?, customContainer: View?): Int {
    // The key works out to 1024 * title + 32 * message + container, using hash codes that wrap on
    // Int overflow, with 0 for null. For hashes 1, 2 and 0 it gives 1088. Different dialogs can
    // share a key, and the later one is then skipped.
    var result = 0
    result += (title?.hashCode() ?: 0)
    result += result * 31 + (message?.hashCode() ?: 0)
    result += result * 31 + (customContainer?.hashCode() ?: 0)
    return result
}

private fun Context.buildDialog(
    title: String?,
    message: String?,
    cancelable: Boolean,
    customContainer: View?,
    init: (DialogList.() -> Unit)?
): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.MainDialog)
    val inflater = LayoutInflater.from(this)
    val view = inflater.inflate(R.layout.custom_dialog_view, null, false)
    builder.setView(view)
    builder.setCancelable(cancelable)
    // The dialog is created before the buttons are added, so their dismiss action can capture it.
    val dialog = builder.create()

    val container = view.findViewById<ViewGroup>(R.id.custom_dialog_container)
    container.background = ShapeFactory.backgroundShape(this)

    // Заголовок диалога.
    val titleTextView = view.findViewById<TextView>(R.id.custom_dialog_title)
    if (title != null) titleTextView.text = title
    // The title is hidden only when both texts are empty. A message with no title gets the system
    // alert title.
    if (title.isNullOrEmpty() && message.isNullOrEmpty()) {
        titleTextView.setGone()
    } else if (title.isNullOrEmpty() && !message.isNullOrEmpty()) {
        // Если только сообщение, заголовок на "Внимание".
        titleTextView.text = ResourceUtils.getString(android.R.string.dialog_alert_title)
    }

    // Получение списка кнопок диалога.
    val dialogButtonList = DialogList()
    // init must run before width, gravity and items are read, so that what it sets takes effect.
    init?.invoke(dialogButtonList)
    val buttonList = dialogButtonList.items
    val dialogWidth = dialogButtonList.width

    setDialogWidth(dialogWidth, container)
    // The width is applied again on layout so it follows the current screen width.
    view.setOnLayoutListener { setDialogWidth(dialogWidth, container) }

    // Контейнер контента диалога (иллюстрация, заголовок, подзаголовок).
    val contentContainer = view.findViewById<ViewGroup>(R.id.custom_dialog_content_container)

    if (customContainer != null) {
        // A view can have only one parent. Adding one that is still attached throws, so it is
        // detached first.
        customContainer.removeFromParent()
        contentContainer.addView(customContainer)

        // The bottom gap is used only when buttons follow. The top gap is used only when the title
        // is visible, which is why the title must be resolved before this point.
        val marginBottom = if (buttonList.isNotEmpty()) {
            getDimenPixelSize(R.dimen.spacing_big)
        } else {
            0
        }
        val marginTop = if (titleTextView.isVisible()) {
            getDimenPixelSize(R.dimen.spacing_big)
        } else {
            0
        }
        (customContainer.layoutParams as ViewGroup.MarginLayoutParams?)?.bottomMargin =
            marginBottom
        (customContainer.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
            marginTop
    }

    // Подзаголовок диалога.
    val messageTextView = view.findViewById<TextView>(R.id.custom_dialog_message)
    if (message.isNullOrEmpty()) messageTextView.setGone()
    else messageTextView.text = message
    messageTextView.gravity = dialogButtonList.gravity

    // The content's bottom margin equals the total button height from addDialogButtons, so it is 0
    // when there are no buttons.
    val buttonContainer =
        view.findViewById<ViewGroup>(R.id.custom_dialog_button_container)
    (contentContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
        addDialogButtons(buttonContainer, buttonList) { dialog.dismiss() }

    // A window feature must be requested before the dialog is shown.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // A transparent window lets the container's shape background be the visible dialog background.
    dialog.window?.setBackgroundDrawableResource(R.color.transparent)

    return dialog
}

/**
 * Вывод кастомного диалога с заголовком и/или подзаголовком.
 * @param title - строка с заголовком.
 * @param message - дополнительное текстовое сообщение.
 * @param cancelable - блокировка закрытия диалога.
 * @param customContainer - добавление кастомного view, например, SVG файла.
 * @param init - конфигуратор диалога.
 */
fun Context.showDialog(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    customContainer: View? = null,
    init: (DialogList.() -> Unit)? = null
) {
    // In demo mode no dialog is shown at all, and the call returns silently.
    if (SettingsPreferences.instance.isDemoMode) return
    // Showing a dialog on a finishing or destroyed activity fails for lack of a valid window, so
    // the call is dropped.
    if (this is Activity && (this.isFinishing || this.isDestroyed)) return

    buildDialog(
        title = title,
        message = message,
        cancelable = cancelable,
        customContainer = customContainer,
        init = init,
    ).show()
}

/**
 * Диалог "Магазин закрыт" с инструментарием.
 * @param messageRes - Текст сообщения (опционально)
 */
fun Context.showShopClosedDialog(@StringRes messageRes: Int? = null) {
    // The schedule button is added only when the context implements CurrentItemSetter. The flag is
    // set before navigating to the about section.
    this.showAttentionDialog(messageInt = messageRes ?: R.string.error_shop_closed) {
        // Кнопка "Расписание"
        if (this@showShopClosedDialog is CurrentItemSetter) {
            addButtonRes(R.string.about_schedule) {
                SettingsPreferences.instance.isShowSchedule = true
                // Переход в раздел "О нас"
                (this@showShopClosedDialog as CurrentItemSetter).setCurrentItem(MenuTypeItem.ABOUT)
            }
        }
        // Кнопка "Понятно"
        addOkButton { /* Ничего не делаем, просто закрываем диалог */ }
    }
}

/**
 * requireContext throws if the fragment is not attached.
 */
fun InjectingFragment.showShopClosedDialogFor(@StringRes messageRes: Int? = null) =
    requireContext().showShopClosedDialog(messageRes)

/**
 * Создания диалога.
 * @param title - строка с заголовком.
 * @param customContainer - добавление view на диалог (иллюстрация).
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 * @return - сам диалог, готовый к выводу на экран.
 */
fun Context.createTitleDialog(
    title: String? = null,
    customContainer: View? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
): AlertDialog {
    return buildDialog(
        title = title,
        message = null,
        cancelable = cancelable,
        customContainer = customContainer,
        init = init
    )
}

/**
 * Создание диалога, в котором есть место текстовому сообщению.
 * @param title - строка с заголовком.
 * @param message - дополнительное текстовое сообщение.
 * @param cancelable - блокировка закрытия диалога.
 * @param customContainer - добавление кастомного view, например, SVG файла.
 * @param init - конфигуратор диалога.
 * @return - сам диалог, готовый к выводу на экран.
 */
fun Context.createMessageDialog(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    customContainer: View? = null,
    init: (DialogList.() -> Unit)? = null
): AlertDialog {
    return buildDialog(
        title = title,
        message = message,
        cancelable = cancelable,
        customContainer = customContainer,
        init = init
    )
}

/**
 * Диалог с текстом, заголовком "Внимание" и кнопками для пользователя.
 * @param messageInt - ID строкового сообщения.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun Context.showAttentionDialog(
    @StringRes messageInt: Int? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) {
    showDialog(
        title = ResourceUtils.getString(R.string.general_attention),
        message = messageInt?.let { ResourceUtils.getString(it) },
        cancelable = cancelable,
        customContainer = null,
        init = init
    )
}

/**
 * Диалог с текстом, заголовком "Внимание" и кнопками для пользователя.
 * @param message - текстовое сообщение.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun Context.showAttentionText(
    message: String? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) {
    showDialog(
        title = ResourceUtils.getString(R.string.general_attention),
        message = message,
        cancelable = cancelable,
        customContainer = null,
        init = init
    )
}

/**
 * Диалог с заголовком и дополнительным текстовым сообщением для использования внутри фрагментов.
 * @param title - строка с заголовком.
 * @param message - дополнительное текстовое сообщение.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun InjectingFragment.showTitledDialog(
    title: String,
    message: String,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) = requireContext().showDialog(title, message, cancelable = cancelable, init = init)

/**
 * Диалог с текстом, заголовком "Внимание" и кнопками для пользователя.
 * @param messageInt - ID строкового сообщения.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun InjectingFragment.showAttentionFor(
    @StringRes messageInt: Int? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) = requireContext().showAttentionDialog(messageInt, cancelable, init)

/**
 * Диалог с текстом, заголовком "Внимание" и кнопками для пользователя.
 * @param message - текстовое сообщение.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun InjectingFragment.showAttentionTextFor(
    message: String? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) = requireContext().showAttentionText(message, cancelable, init)

/**
 * Вывод сообщения внутри диалога.
 * @param messageInt - ID строкового сообщения.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun Context.showMessageDialog(
    @StringRes messageInt: Int? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) {
    if (SettingsPreferences.instance.isDemoMode) return
    val key = dialogKey(
        ResourceUtils.getString(R.string.general_attention),
        messageInt?.let { ResourceUtils.getString(it) } ?: "",
        null
    )
    // The duplicate check comes before the activity check. Unlike showDialog, a context that is
    // not an Activity shows nothing here.
    if (shownDialogKeys.contains(key)) return
    if (this !is Activity || this.isFinishing || this.isDestroyed) return
    val dialog = this.createMessageDialog(
        title = ResourceUtils.getString(R.string.general_attention),
        message = messageInt?.let { ResourceUtils.getString(it) },
        cancelable = cancelable,
        init = init
    )
    // Both dismiss and cancel clear the key. Removing a key that is already gone does nothing.
    dialog.setOnDismissListener {
        shownDialogKeys.remove(key)
    }
    dialog.setOnCancelListener {
        shownDialogKeys.remove(key)
    }
    // A dialog gone with its activity calls no listener
    (this as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing) shownDialogKeys.remove(key)
    })
    // The key is recorded only after show succeeds. A failed show is logged, and a later identical
    // call may try again.
    try {
        dialog.show()
        shownDialogKeys.add(key)
    } catch (t: Throwable) {
        Log.e("DialogExt", t.message ?: "dialog.show()")
    }
}

/**
 * Вывод форматированного сообщения внутри диалога.
 * @param messageInt - ID строкового сообщения с одним форматированием.
 * @param format - дополнительные параметры сообщения.
 * @param cancelable - блокировка закрытия диалога.
 * @param init - конфигуратор диалога.
 */
fun Context.showFormattedDialog(
    @StringRes messageInt: Int? = null,
    format: String? = null,
    cancelable: Boolean = true,
    init: (DialogList.() -> Unit)? = null
) {
    if (SettingsPreferences.instance.isDemoMode) return
    val key = dialogKey(
        ResourceUtils.getString(R.string.general_attention),
        messageInt?.let { ResourceUtils.getString(it).format(format) } ?: "",
        null
    )
    if (shownDialogKeys.contains(key)) return
    if (this !is Activity || this.isFinishing || this.isDestroyed) return
    // The key is computed even for a null messageInt, but nothing is shown in that case.
    if (messageInt == null) return
    val dialog = this.createMessageDialog(
        title = ResourceUtils.getString(R.string.general_attention),
        message = ResourceUtils.getString(messageInt).format(format),
        cancelable = cancelable,
        init = init
    )
    dialog.setOnDismissListener {
        shownDialogKeys.remove(key)
    }
    dialog.setOnCancelListener {
        shownDialogKeys.remove(key)
    }
    // A dialog gone with its activity calls no listener
    (this as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing) shownDialogKeys.remove(key)
    })
    // Any exception from show reaches the caller. The key is added only if show returns.
    dialog.show()
    shownDialogKeys.add(key)
}
