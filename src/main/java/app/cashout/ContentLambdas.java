/*
 * Holds two Compose content singletons with fixed keys: one backed by ContentVariant.Plain and one
 * by ContentVariant.Framed, whose content draws mainScreen.
 */
package app.cashout;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ContentLambdas {

    public static final ComposableLambdaImpl mainScreen = new ComposableLambdaImpl(-1387951218, false, ContentVariant.Plain);
    public static final ComposableLambdaImpl framedMainScreen = new ComposableLambdaImpl(-1476493261, false, ContentVariant.Framed);
}
