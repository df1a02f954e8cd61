package app.text

// Resolves fonts with the loader, after the interceptor has adjusted the requested weight.
class FontResolver(val loader: FontLoader, val interceptor: FontWeightInterceptor)
