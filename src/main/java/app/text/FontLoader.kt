package app.text

// The platform font loader handed to FontResolver; kind is the variant number its caller gives.
class FontLoader(val kind: Int)
