package app.cashout;

import app.ui.AppUtils;
import screen.BackgroundDefaults;
import screen.ComposeKt;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Compose content shared by two singletons. Plain draws the main screen, and Framed wraps
 * mainScreen in renderContent with the default background.
 */
public final class ContentVariant implements Function2 {

    public static final ContentVariant Plain = new ContentVariant(0);
    public static final ContentVariant Framed = new ContentVariant(1);

    public final int variant;

    public ContentVariant(int value) {
        this.variant = value;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Unit result;
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) first;
                int changed = ((Number) second).intValue();
                // Skip recomposition when nothing changed
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    AppUtils.drawMainScreen(composer, 0);
                }
                result = Unit.INSTANCE;
                break;
            default:
                composer = (Composer) first;
                changed = ((Number) second).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // mainScreen wraps Plain, so Framed draws the main screen inside
                    // renderContent.
                    ComposeKt.renderContent(null, null, BackgroundDefaults.defaultBackground, ContentLambdas.mainScreen, composer, 123);
                }
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
