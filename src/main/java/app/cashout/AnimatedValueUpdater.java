/*
 * Writes an Animatable's current float into the FloorData at a fixed index of a snapshot list,
 * replacing that element with a copy so the list change can be observed. The constructor's
 * argument order picks the mode: (index, items) sets kind 1 and (items, index) sets kind 0, and
 * invoke reads the animated value each time it runs.
 */
package app.cashout;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.AnimationVector1D;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class AnimatedValueUpdater implements Function1<Animatable<Float, AnimationVector1D>, Unit> {

    public final int kind;
    public final int index;
    public final SnapshotStateList items;

    public AnimatedValueUpdater(int index, SnapshotStateList items) {
        this.kind = 1;
        this.index = index;
        this.items = items;
    }

    public AnimatedValueUpdater(SnapshotStateList items, int index) {
        this.kind = 0;
        this.items = items;
        this.index = index;
    }

    public Unit invoke(Animatable<Float, AnimationVector1D> animatable) {
        switch (this.kind) {
            case 0:
                SnapshotStateList list = this.items;
                int idx = this.index;
                // getOrNull returns null for a negative or too-large index, so kind 0 then leaves
                // the list unchanged.
                FloorData data = (FloorData) CollectionsKt.getOrNull(list, idx);
                if (data != null) {
                    list.set(idx, FloorData.copy(data, ((Number) animatable.getValue()).floatValue(), 0.0f, 27));
                }
                break;
            default:
                list = this.items;
                // Kind 1 checks only the upper bound before calling get, unlike the getOrNull
                // lookup in kind 0.
                if (this.index < list.size()) {
                    idx = this.index;
                    Object current = list.get(idx);
                    list.set(idx, FloorData.copy((FloorData) current, ((Number) animatable.getValue()).floatValue(), 0.0f, 27));
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
