package com.fenbera.tower.rush5.app.presentation;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;
import androidx.lifecycle.LifecycleOwnerKt;

import app.cashout.ContentLambdas;
import app.cashout.StatusBarStyleTask;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The tower game: transparent, hidden system bars and the framed main screen as its content.
 */
public final class NativeGameActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar set-up runs at once on the main thread (the lifecycle scope's immediate dispatcher).
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StatusBarStyleTask(getWindow(), null));
        ComponentActivityKt.setContent(this, null, (Function2) ContentLambdas.framedMainScreen);
    }
}
