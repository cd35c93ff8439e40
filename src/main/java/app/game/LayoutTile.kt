package app.game

/** A laid-out tile of a page is a Sprite (VolumePart, MenuButton, LoadingButton, PromoMenuItem). */
typealias LayoutTile = Sprite
