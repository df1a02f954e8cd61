package app.cashout

/**
 * One block of the tower: its kind, the multiplier it brings, and where it is drawn (offsetY from its
 * resting place, offsetX from the centre line) with its alpha.
 */
data class FloorData(
    @JvmField val mode: StartupMode,
    @JvmField val multiplier: Float,
    @JvmField val offsetY: Float,
    @JvmField val offsetX: Float,
    @JvmField val alpha: Float,
) {
    companion object {
        /**
         * Copy with a new offsetY and alpha. A set bit in mask keeps the field's current value; bits
         * follow the constructor order (4 = offsetY, 16 = alpha), so 27 changes only offsetY and 11
         * changes offsetY and alpha.
         */
        @JvmStatic
        fun copy(data: FloorData, offsetY: Float, alpha: Float, mask: Int): FloorData =
            data.copy(
                offsetY = if (mask and 4 == 0) offsetY else data.offsetY,
                alpha = if (mask and 16 == 0) alpha else data.alpha,
            )
    }
}
