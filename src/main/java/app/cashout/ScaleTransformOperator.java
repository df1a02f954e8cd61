package app.cashout;

import java.util.function.UnaryOperator;

public final class ScaleTransformOperator implements UnaryOperator<FloorData> {

    public final int level;

    public ScaleTransformOperator(int level) {
        this.level = level;
    }

    public FloorData apply(FloorData data) {
        float offsetY = data.offsetY;
        // Example: level 2 adds 280 to offsetY and sets 0.68; level 7 gives -0.12.
        return FloorData.copy(data, (float) this.level * 140.0f + offsetY, 1.0f - (float) this.level * 0.16f, 11);
    }
}
