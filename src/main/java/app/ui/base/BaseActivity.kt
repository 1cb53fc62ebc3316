package app.ui.base

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's activities, which the bottom-dialog helpers extend. */
open class BaseActivity : AppCompatActivity()
