package app.cashout;

import g4.Unit;
import h4.ListKt;
import S.HistoryList;
import u.Animatable;
import u4.Function1;

/**
 * Constructor argument order picks the kind. (index, items) is kind 1 and (items, index) is kind
 * 0. Both kinds replace the entry in items in place.
 */
public final class AnimatedValueUpdater implements Function1 {

    public final int kind;
    public final int index;
    public final HistoryList items;

    public AnimatedValueUpdater(int index, HistoryList items) {
        this.kind = 1;
        this.index = index;
        this.items = items;
    }

    public AnimatedValueUpdater(HistoryList items, int index) {
        this.kind = 0;
        this.items = items;
        this.index = index;
    }

    public Object invoke(Object receiver) {
        switch (this.kind) {
            // Kind 0 looks the entry up with getOrNull and does nothing when it is absent.
            case 0:
                Animatable animatable = (Animatable) receiver;
                HistoryList list = this.items;
                int idx = this.index;
                FloorData data = (FloorData) ListKt.getOrNull(idx, list);
                if (data != null) {
                    list.set(idx, FloorData.copy(data, ((Number) animatable.getValue()).floatValue(), 0.0f, 27));
                }
                break;
            // Kind 1 skips the update only when index is at or past the end of the list.
            default:
                animatable = (Animatable) receiver;
                list = this.items;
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
