package databinding

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.hbb20.CountryCodePicker

/** The views of the registration layout that RegistrationActivity looks up by id and keeps. */
class RegistrationBinding(
    val root: FrameLayout,
    val countryPicker: CountryCodePicker,
    val rootLayout: ConstraintLayout,
    val rotatingImage: ImageView,
    val logoImage: ImageView,
    val phoneInput: EditText,
    val progressBar: ProgressBar,
    val submitButton: ImageView,
    val scrollView: NestedScrollView
)
