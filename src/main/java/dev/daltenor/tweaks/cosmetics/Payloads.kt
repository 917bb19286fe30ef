package dev.daltenor.tweaks.cosmetics

/** Namespace of the cosmetics payload ids. */
private const val NAMESPACE = "origins_cosmetics"
