package drawing

/** The draw context of a [CanvasDrawScope]: gives its drawing parameters to the scope's members. */
class DrawContext(val scope: CanvasDrawScope)
