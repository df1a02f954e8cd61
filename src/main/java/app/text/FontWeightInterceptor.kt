package app.text

// Carries the user's font weight adjustment (the bold-text setting) that is added to requested weights.
class FontWeightInterceptor(val fontWeightAdjustment: Int)
