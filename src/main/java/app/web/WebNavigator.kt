package app.web

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableSharedFlow

/** Back-navigation state of the web panel; back requests are carried out by NavigationEventsEffect. */
class WebNavigator {
    /** Kept current by the web view client from the web view's history. */
    val canGoBack: MutableState<Boolean> = mutableStateOf(false)
    val backRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}
